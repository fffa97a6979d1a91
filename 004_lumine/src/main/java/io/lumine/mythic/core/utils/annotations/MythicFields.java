package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Several options that are read into one field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MythicFields {
	MythicField[] value();
}
