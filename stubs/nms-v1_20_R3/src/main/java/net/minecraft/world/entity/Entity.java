// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

public abstract class Entity {
    public int ah;

    /**
     * Returns null here, whereas CraftBukkit gives the entity's Bukkit wrapper.
     */
    public CraftEntity getBukkitEntity() {
        return null;
    }

    public World dM() {
        return null;
    }

    public EntityTypes ai() {
        return null;
    }

    public int aj() {
        return 0;
    }

    public UUID cw() {
        return null;
    }

    public double dr() {
        return 0;
    }

    public double dt() {
        return 0;
    }

    public double dv() {
        return 0;
    }

    public double dx() {
        return 0;
    }

    public float dg() {
        return 0;
    }

    public float cI() {
        return 0;
    }

    public Vec3D dk() {
        return null;
    }

    public BlockPosition dm() {
        return null;
    }

    public ChunkCoordIntPair do_() {
        return null;
    }

    public AxisAlignedBB cH() {
        return null;
    }

    public boolean bx() {
        return false;
    }

    public boolean s(Entity passenger) {
        return false;
    }

    public double f(Entity other) {
        return 0;
    }

    public double i(double x, double y, double z) {
        return 0;
    }
}
