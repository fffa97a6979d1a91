// Stand-in of the server's internals (v1_21_R1).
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
 * Every getter returns a fixed null, 0 or false and every setter does nothing, so none of them
 * reflects the entity's id, position or state as the server's entity does.
 */
public abstract class Entity {
    public int ai;
    public org.bukkit.entity.Entity getBukkitEntity() { return null; }
    public World dO() { return null; }
    public EntityTypes<?> am() { return null; }
    public int an() { return 0; }
    public UUID cz() { return null; }
    public DataWatcher ar() { return null; }
    public double dt() { return 0; }
    public double dv() { return 0; }
    public double dx() { return 0; }
    public double dz() { return 0; }
    public Vec3D dm() { return null; }
    public BlockPosition do_() { return null; }
    public ChunkCoordIntPair dq() { return null; }
    public RandomSource dR() { return null; }
    public AxisAlignedBB cK() { return null; }
    public float cL() { return 0; }
    public float dj() { return 0; }
    public boolean bE() { return false; }
    public boolean bf() { return false; }
    public boolean bt() { return false; }
    public boolean s(Entity other) { return false; }
    public double g(Entity other) { return 0; }
    public double i(double x, double y, double z) { return 0; }
    public void a_(double x, double y, double z) { }
    public void t(float yRot) { }
    public void u(float xRot) { }
}
