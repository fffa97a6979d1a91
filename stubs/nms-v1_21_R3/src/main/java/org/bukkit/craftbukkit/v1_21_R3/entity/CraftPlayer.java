// Stand-in of the server's internals (v1_21_R3).
package org.bukkit.craftbukkit.v1_21_R3.entity;

import net.minecraft.server.level.EntityPlayer;

public class CraftPlayer extends CraftLivingEntity {
    /**
     * Null here, unlike CraftBukkit's wrapped player.
     */
    public EntityPlayer getHandle() { return null; }
}
