/*
 * Class annotation readable through reflection at runtime. It holds a name, aliases, author,
 * description, version and premium flag, each with a default.
 */
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MythicTargeter {
	String author() default "";
	String name() default "";
	String[] aliases() default {};
	String description() default "";
	String version() default "4.0";
	boolean premium() default false;
}
