// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.bukkit.craftbukkit.entity.CraftEntity;

/**
 * Every method here returns zero, null or false and the setters do nothing, unlike the server's
 * entity, which holds real position, id and state.
 */
public abstract class Entity {
    public int tickCount;
    public Level level() { return null; }
    public int getId() { return 0; }
    public UUID getUUID() { return null; }
    public CraftEntity getBukkitEntity() { return null; }
    public SynchedEntityData getEntityData() { return null; }
    public BlockPos blockPosition() { return null; }
    public Vec3 position() { return null; }
    public double getX() { return 0.0D; }
    public double getY() { return 0.0D; }
    public double getZ() { return 0.0D; }
    public double getEyeY() { return 0.0D; }
    public float getBbWidth() { return 0.0F; }
    public AABB getBoundingBox() { return null; }
    public double distanceToSqr(double x, double y, double z) { return 0.0D; }
    public double distanceToSqr(Entity entity) { return 0.0D; }
    public Random getRandom() { return null; }
    public boolean is(EntityType<?> type) { return false; }
    public boolean isAlive() { return false; }
    public boolean isInLava() { return false; }
    public boolean isInWater() { return false; }
    public void setPos(double x, double y, double z) { }
    public void setYRot(float yRot) { }
    public void setXRot(float xRot) { }
}
