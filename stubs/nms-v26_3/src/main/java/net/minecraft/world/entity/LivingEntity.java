// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity;

import org.bukkit.craftbukkit.entity.CraftLivingEntity;

/**
 * Fixed false, null or zero results, unlike the real entity.
 */
public abstract class LivingEntity extends Entity {
    public boolean canBeSeenByAnyone() { return false; }
    public LivingEntity getLastHurtByMob() { return null; }
    public int getLastHurtByMobTimestamp() { return 0; }
    public LivingEntity getLastHurtMob() { return null; }
    public int getLastHurtMobTimestamp() { return 0; }
    public CraftLivingEntity getBukkitEntity() { return null; }
}
