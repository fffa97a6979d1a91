/*
 * Runtime-retained annotation holding one placeholder string, empty unless set.
 */
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MythicPAPIPlaceholder {

	String placeholder() default "";
	
}
