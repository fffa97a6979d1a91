// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity;

import org.bukkit.craftbukkit.entity.CraftLivingEntity;

public abstract class LivingEntity extends Entity {
    public boolean canBeSeenByAnyone() { return false; }
    /**
     * Gives null in this stub; the server returns the entity's Bukkit wrapper.
     */
    public CraftLivingEntity getBukkitEntity() { return null; }
}
