// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;

public abstract class Entity {
    public int ag;

    public World dI() { return null; }

    public int af() { return 0; }

    public EntityTypes<?> ae() { return null; }

    public double dn() { return 0; }

    public double dp() { return 0; }

    public double dr() { return 0; }

    public double dt() { return 0; }

    public ChunkCoordIntPair dk() { return null; }

    public BlockPosition di() { return null; }

    public Vec3D dg() { return null; }

    public AxisAlignedBB cE() { return null; }

    public float cF() { return 0; }

    public float dd() { return 0; }

    public UUID ct() { return null; }

    public boolean bs() { return false; }

    public boolean aV() { return false; }

    public boolean bi() { return false; }

    public boolean p(Entity other) { return false; }

    public double f(Entity other) { return 0; }

    public double i(double x, double y, double z) { return 0; }

    /**
     * Returns null here; the server's method never does, creating the wrapper on first use.
     */
    public CraftEntity getBukkitEntity() { return null; }
}
