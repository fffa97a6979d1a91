// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6.entity;

import net.minecraft.server.level.EntityPlayer;
import org.bukkit.entity.Player;

public abstract class CraftPlayer extends CraftLivingEntity implements Player {
    public EntityPlayer getHandle() {
        // Always null in this stub, unlike CraftBukkit, which returns the server player.
        return null;
    }
}
