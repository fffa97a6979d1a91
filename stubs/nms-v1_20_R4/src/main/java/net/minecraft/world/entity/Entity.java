// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;

/**
 * getBukkitEntity gives null here, while the server's entity returns Bukkit wrapper; others give
 * fixed defaults.
 */
public abstract class Entity {
    public CraftEntity getBukkitEntity() {
        return null;
    }

    public Level dP() {
        return null;
    }

    public EntityType ak() {
        return null;
    }

    public boolean bD() {
        return false;
    }

    public boolean cu() {
        return false;
    }

    public boolean isInWater() {
        return false;
    }

    public double distanceToSqr(Entity other) {
        return 0;
    }

    public double du() {
        return 0;
    }

    public double dy() {
        return 0;
    }

    public double dA() {
        return 0;
    }

    public float cL() {
        return 0;
    }

    public BlockPos cK() {
        return null;
    }

    public Vec3 dn() {
        return null;
    }
}
