// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;

public class Entity {
    public int as;

    /**
     * Null here, whereas the server creates a CraftEntity wrapper on the first call and returns
     * that same wrapper after.
     */
    public CraftEntity getBukkitEntity() {
        return null;
    }

    public World ai() {
        return null;
    }

    public EntityTypes<?> ap() {
        return null;
    }

    public int ar() {
        return 0;
    }

    public UUID cK() {
        return null;
    }

    public DataWatcher au() {
        return null;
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

    public double dI() {
        return 0.0D;
    }

    public ChunkCoordIntPair dz() {
        return null;
    }

    public AxisAlignedBB cV() {
        return null;
    }

    public float cW() {
        return 0.0F;
    }

    public Vec3D dv() {
        return null;
    }

    public BlockPosition dx() {
        return null;
    }

    public float ds() {
        return 0.0F;
    }

    public boolean t(Entity other) {
        return false;
    }

    public double h(double x, double y, double z) {
        return 0.0D;
    }

    public double g(Entity other) {
        return 0.0D;
    }

    public void a_(double x, double y, double z) {
    }

    public void v(float yRot) {
    }

    public void w(float xRot) {
    }

    public boolean bA() {
        return false;
    }

    public boolean bm() {
        return false;
    }

    public boolean bO() {
        return false;
    }

    public boolean cG() {
        return false;
    }
}
