// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPosition;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

/**
 * Getters give fixed zero, false or null and setters do nothing here, whereas the server's entity
 * reads and changes its live state.
 */
public abstract class Entity {
    public int af;
    public org.bukkit.entity.Entity getBukkitEntity() { return null; }
    public World dV() { return null; }
    public EntityTypes<?> aq() { return null; }
    public int ar() { return 0; }
    public UUID cG() { return null; }
    public DataWatcher au() { return null; }
    public double dA() { return 0; }
    public double dC() { return 0; }
    public double dE() { return 0; }
    public double dG() { return 0; }
    public Vec3D dt() { return null; }
    public BlockPosition dv() { return null; }
    public ChunkCoordIntPair dx() { return null; }
    public RandomSource dY() { return null; }
    public AxisAlignedBB cR() { return null; }
    public float cS() { return 0; }
    public float dq() { return 0; }
    public boolean bL() { return false; }
    public boolean bj() { return false; }
    public boolean bx() { return false; }
    public boolean s(Entity other) { return false; }
    public double g(Entity other) { return 0; }
    public double i(double x, double y, double z) { return 0; }
    public void a_(double x, double y, double z) { }
    public void v(float yRot) { }
    public void w(float xRot) { }
}
