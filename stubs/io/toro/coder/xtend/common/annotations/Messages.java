// Stand-in for the IDE's Xtend active annotation (io.toro.coder.xtend.common.annotations) that generates bundle
// accessors; the generated Java already holds them.
package io.toro.coder.xtend.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Messages {
}
