// Stand-in of the server's internals (v1_21_R7).
package org.bukkit.craftbukkit.v1_21_R7.entity;

import net.minecraft.world.entity.EntityLiving;
import org.bukkit.entity.LivingEntity;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    /**
     * Always null; the real one returns the wrapped entity.
     */
    public EntityLiving getHandle() {
        return null;
    }
}
