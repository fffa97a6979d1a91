/*
 * Annotation that only fields can carry, with a position index that defaults to zero.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps it readable through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MythicMetaKeywordAttribute {
    int index() default 0;
}
