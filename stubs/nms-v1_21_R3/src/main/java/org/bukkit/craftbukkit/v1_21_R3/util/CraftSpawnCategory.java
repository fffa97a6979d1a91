// Stand-in of the server's internals (v1_21_R3).
package org.bukkit.craftbukkit.v1_21_R3.util;

import net.minecraft.world.entity.EnumCreatureType;

public class CraftSpawnCategory {
    /**
     * Always null or false here, unlike CraftBukkit.
     */
    public static org.bukkit.entity.SpawnCategory toBukkit(EnumCreatureType enumCreatureType) { return null; }
    public static boolean isValidForLimits(org.bukkit.entity.SpawnCategory spawnCategory) { return false; }
}
