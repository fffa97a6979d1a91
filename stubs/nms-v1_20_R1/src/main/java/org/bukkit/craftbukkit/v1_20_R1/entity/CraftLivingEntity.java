// Stand-in of the server's internals (v1_20_R1).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.entity.LivingEntity;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    /**
     * Returns null here instead of the wrapped server entity.
     */
    @Override
    public EntityLiving getHandle() { return null; }
}
