// Stand-in of the server's internals (v1_21_R5).
package org.bukkit.craftbukkit.v1_21_R5.util;

import net.minecraft.world.entity.EnumCreatureType;

/**
 * Both methods give a fixed null or false, unlike CraftBukkit's versions, which work them out from
 * the category.
 */
public class CraftSpawnCategory {
    public static org.bukkit.entity.SpawnCategory toBukkit(EnumCreatureType category) {
        return null;
    }

    public static boolean isValidForLimits(org.bukkit.entity.SpawnCategory category) {
        return false;
    }
}
