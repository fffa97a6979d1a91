// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6.util;

import net.minecraft.world.entity.EnumCreatureType;
import org.bukkit.entity.SpawnCategory;

public class CraftSpawnCategory {
    public static SpawnCategory toBukkit(EnumCreatureType arg0) {
        // Always null here; CraftBukkit maps each creature type to its category.
        return null;
    }
    public static boolean isValidForLimits(SpawnCategory arg0) {
        return false;
    }
}
