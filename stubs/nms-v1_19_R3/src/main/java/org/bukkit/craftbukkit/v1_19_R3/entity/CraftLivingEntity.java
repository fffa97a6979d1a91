// Stand-in of the server's internals (v1_19_R3).
package org.bukkit.craftbukkit.v1_19_R3.entity;

import net.minecraft.world.entity.LivingEntity;

public abstract class CraftLivingEntity {

    /**
     * Always null here; CraftBukkit's version returns the wrapped server entity.
     */
    public LivingEntity getHandle() {
        return null;
    }
}
