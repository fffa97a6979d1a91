/*
 * Reads an item meta's persistent data container, returning null for a null meta instead of
 * throwing.
 */
package io.lumine.mythic.core.skills.variables;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.Nullable;

public class VariableUnstableUtils {

    @Nullable
    public static PersistentDataContainer getContainer(ItemMeta meta) {
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer();
    }

}
