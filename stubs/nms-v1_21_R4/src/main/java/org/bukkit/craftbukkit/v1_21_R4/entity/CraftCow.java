// Stand-in of the server's internals (v1_21_R4).
package org.bukkit.craftbukkit.v1_21_R4.entity;

import net.minecraft.world.entity.animal.EntityCow;

/**
 * getHandle gives null here.
 */
public abstract class CraftCow extends CraftLivingEntity implements org.bukkit.entity.Cow {
    public EntityCow getHandle() {
        return null;
    }
}
