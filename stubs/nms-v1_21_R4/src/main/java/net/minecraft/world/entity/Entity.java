// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;

/**
 * Every query here returns null, 0 or false, the two void methods do nothing and af stays 0,
 * whereas the server's Entity reports its real state.
 */
public class Entity {
    public int af;

    public CraftEntity getBukkitEntity() {
        return null;
    }

    public World dV() {
        return null;
    }

    public EntityTypes<?> an() {
        return null;
    }

    public int ao() {
        return 0;
    }

    public double dA() {
        return 0.0D;
    }

    public double dC() {
        return 0.0D;
    }

    public double dE() {
        return 0.0D;
    }

    public double dG() {
        return 0.0D;
    }

    public ChunkCoordIntPair dx() {
        return null;
    }

    public AxisAlignedBB cR() {
        return null;
    }

    public float cS() {
        return 0.0F;
    }

    public Vec3D dt() {
        return null;
    }

    public BlockPosition dv() {
        return null;
    }

    public float dq() {
        return 0.0F;
    }

    public boolean s(Entity other) {
        return false;
    }

    public double h(double x, double y, double z) {
        return 0.0D;
    }

    public double g(Entity other) {
        return 0.0D;
    }

    public void a(double x, double y, double z, float yaw, float pitch) {
    }

    public void k(boolean invisible) {
    }

    public boolean bv() {
        return false;
    }

    public boolean bi() {
        return false;
    }

    public boolean bJ() {
        return false;
    }

    public boolean cC() {
        return false;
    }
}
