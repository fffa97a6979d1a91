package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Documents a configurable option of a skill component: its key, aliases and default value.
 * Runtime retention lets {@link MythicFieldKeys} read the keys reflectively.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MythicField {
	String name() default "";
	String[] aliases() default {};
	String description() default "";
	String defValue() default "";
	String version() default "4.0";
	boolean premium() default false;
}
