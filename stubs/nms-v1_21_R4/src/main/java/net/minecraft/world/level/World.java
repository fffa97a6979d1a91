// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level;

import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.MovingObjectPositionBlock;

import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;

public class World implements IWorldReader {
    /**
     * Always null in this stub, while the server returns the CraftWorld wrapping this level.
     */
    public CraftWorld getWorld() {
        return null;
    }

    public WorldBorder E_() {
        return null;
    }

    public MovingObjectPositionBlock a(RayTrace context) {
        return null;
    }
}
