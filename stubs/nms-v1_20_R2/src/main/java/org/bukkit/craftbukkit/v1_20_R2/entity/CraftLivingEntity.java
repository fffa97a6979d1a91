// Stand-in of the server's internals (v1_20_R2).
package org.bukkit.craftbukkit.v1_20_R2.entity;

import net.minecraft.world.entity.LivingEntity;

public abstract class CraftLivingEntity {

    /**
     * Returns null, while the server returns the entity this wraps.
     */
    public LivingEntity getHandle() {
        return null;
    }
}
