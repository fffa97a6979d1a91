// Stand-in of the server's internals (v1_20_R3).
package org.bukkit.craftbukkit.v1_20_R3.util;

import net.minecraft.world.entity.EnumCreatureType;

import org.bukkit.entity.SpawnCategory;

public class CraftSpawnCategory {
    /**
     * Always null; CraftBukkit maps each category.
     */
    public static SpawnCategory toBukkit(EnumCreatureType category) {
        return null;
    }

    public static boolean isValidForLimits(SpawnCategory category) {
        return false;
    }
}
