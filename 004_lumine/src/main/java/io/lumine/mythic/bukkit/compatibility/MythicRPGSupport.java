/*
 * Declares whether SQL storage is used; it reports false unless an implementer overrides it.
 */
package io.lumine.mythic.bukkit.compatibility;

public interface MythicRPGSupport {
    default boolean isUsingSQL() {
        return false;
    }
}
