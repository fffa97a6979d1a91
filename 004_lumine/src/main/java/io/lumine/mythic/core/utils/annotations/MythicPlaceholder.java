/*
 * Marks a class as a placeholder, giving its key, aliases, description, version, premium flag and
 * how many arguments it uses; runtime retention lets reflective lookups find it.
 */
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MythicPlaceholder {
    public String placeholder() default "";
    public String[] aliases() default {};
    public String description() default "";
    public String version() default "4.0";
    public boolean premium() default false;
    public short usedPlaceholderArguments() default 0;
}
