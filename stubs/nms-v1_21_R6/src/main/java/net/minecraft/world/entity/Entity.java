// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftEntity;

public abstract class Entity {
    /**
     * This always gives null here, while on a CraftBukkit server each entity returns its Bukkit
     * wrapper.
     */
    public CraftEntity getBukkitEntity() {
        return null;
    }
    public World an() {
        return null;
    }
    public EntityTypes<?> ax() {
        return null;
    }
    public int az() {
        return 0;
    }
    public UUID cT() {
        return null;
    }
    public boolean bX() {
        return false;
    }
    public AxisAlignedBB de() {
        return null;
    }
    public Vec3D dD() {
        return null;
    }
    public BlockPosition dF() {
        return null;
    }
    public ChunkCoordIntPair dH() {
        return null;
    }
    public double dK() {
        return 0.0D;
    }
    public double dM() {
        return 0.0D;
    }
    public double dO() {
        return 0.0D;
    }
    public double dQ() {
        return 0.0D;
    }
    public float df() {
        return 0.0F;
    }
    public float dA() {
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
