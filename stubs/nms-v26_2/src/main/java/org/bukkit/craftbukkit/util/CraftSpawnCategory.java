// Stand-in of the server's internals (v26_2).
package org.bukkit.craftbukkit.util;

import net.minecraft.world.entity.MobCategory;
import org.bukkit.entity.SpawnCategory;

public class CraftSpawnCategory {
    public static SpawnCategory toBukkit(MobCategory category) { return null; }
    public static boolean isValidForLimits(SpawnCategory category) { return false; }
}
