// Stand-in for the IDE's Xtend active annotation (io.toro.coder.xtend.common.annotations) that adds a logger field;
// the generated Java already holds the field.
package io.toro.coder.xtend.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Logger {
}
