// Stand-in for the IDE's help annotation (io.toro.coder.help): marks a class of help context ids.
package io.toro.coder.help;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HelpContextConstants {
  String pluginId();
}
