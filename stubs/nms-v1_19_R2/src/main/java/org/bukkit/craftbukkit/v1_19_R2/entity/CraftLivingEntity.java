// Stand-in of the server's internals (v1_19_R2).
package org.bukkit.craftbukkit.v1_19_R2.entity;

import net.minecraft.world.entity.EntityLiving;
import org.bukkit.entity.LivingEntity;

public abstract class CraftLivingEntity implements LivingEntity {
    /**
     * Always null here, unlike the server's entity.
     */
    public EntityLiving getHandle() {
        return null;
    }
}
