/*
 * Runtime type annotation that lets the registry's package scan find serializer classes and
 * supplies the name registered for each target class.
 */
package io.lumine.mythic.core.skills.placeholders.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MythicPlaceholderClassSerializer {

    @NotNull String name();
}
