// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;
import org.bukkit.craftbukkit.v1_21_R7.entity.CraftEntity;

public abstract class Entity {
    /**
     * Always null here; CraftBukkit creates the wrapper on first call and returns it.
     */
    public CraftEntity getBukkitEntity() {
        return null;
    }
    public World ao() {
        return null;
    }
    public EntityTypes<?> ay() {
        return null;
    }
    public int aA() {
        return 0;
    }
    public UUID cY() {
        return null;
    }
    public boolean cb() {
        return false;
    }
    public AxisAlignedBB dj() {
        return null;
    }
    public Vec3D dI() {
        return null;
    }
    public BlockPosition dK() {
        return null;
    }
    public ChunkCoordIntPair dM() {
        return null;
    }
    public double dP() {
        return 0.0D;
    }
    public double dR() {
        return 0.0D;
    }
    public double dT() {
        return 0.0D;
    }
    public double dV() {
        return 0.0D;
    }
    public float dk() {
        return 0.0F;
    }
    public float dF() {
        return 0.0F;
    }
    public double g(Entity arg0) {
        return 0.0D;
    }
    public double h(double arg0, double arg1, double arg2) {
        return 0.0D;
    }
    public boolean t(Entity arg0) {
        return false;
    }
    public int at;
}
