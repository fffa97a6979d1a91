// Stand-in of the server's internals (v1_21_R5).
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.minecraft.world.entity.EntityLiving;

public abstract class CraftLivingEntity extends CraftEntity implements org.bukkit.entity.LivingEntity {
    /**
     * Gives null in this stub, whereas CraftBukkit returns the wrapped server entity.
     */
    public EntityLiving getHandle() {
        return null;
    }
}
