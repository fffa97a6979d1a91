// Stand-in of the server's internals (v1_21_R3).
package org.bukkit.craftbukkit.v1_21_R3.entity;

import net.minecraft.world.entity.EntityLiving;

public class CraftLivingEntity extends CraftEntity {
    /**
     * Null here, unlike CraftBukkit's wrapped entity.
     */
    public EntityLiving getHandle() { return null; }
}
