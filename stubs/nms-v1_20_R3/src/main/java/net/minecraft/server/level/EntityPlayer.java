// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;

public abstract class EntityPlayer extends EntityLiving {
    public PlayerConnection c;
    public int[] mobCounts;
    public int[] mobBackoffCounts;

    /**
     * Returns null here, whereas CraftBukkit gives the player's CraftPlayer.
     */
    @Override
    public CraftPlayer getBukkitEntity() {
        return null;
    }
}
