/*
 * Lets an object expose an immutable attribute instance by BukkitAttribute or by name; a name that
 * BukkitAttribute.get cannot resolve yields null.
 */
package io.lumine.mythic.bukkit.adapters.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;

public interface BukkitAttributable {

    ImmutableAttributeInstance getAttribute(BukkitAttribute attribute);

    default ImmutableAttributeInstance getAttribute(String attribute) {
        BukkitAttribute bukkitAttribute = BukkitAttribute.get(attribute);
        if (bukkitAttribute == null) {
            return null;
        }

        return getAttribute(bukkitAttribute);
    }

}
