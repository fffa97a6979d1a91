// Stand-in of the server's internals (v1_21_R1).
package org.bukkit.craftbukkit.v1_21_R1.entity;

import net.minecraft.world.entity.EntityLiving;

public class CraftLivingEntity extends CraftEntity {
    /**
     * Always null here; CraftBukkit returns the wrapped living entity.
     */
    public EntityLiving getHandle() { return null; }
}
