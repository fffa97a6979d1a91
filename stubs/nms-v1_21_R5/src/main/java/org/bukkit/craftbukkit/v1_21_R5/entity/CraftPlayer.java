// Stand-in of the server's internals (v1_21_R5).
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.minecraft.server.level.EntityPlayer;

public abstract class CraftPlayer extends CraftLivingEntity implements org.bukkit.entity.Player {
    /**
     * Gives null in this stub, whereas CraftBukkit returns the wrapped server player.
     */
    public EntityPlayer getHandle() {
        return null;
    }
}
