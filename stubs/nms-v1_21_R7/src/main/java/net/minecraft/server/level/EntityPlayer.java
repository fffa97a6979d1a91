// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.player.EntityHuman;

public abstract class EntityPlayer extends EntityHuman {
    public PlayerConnection g;
    public int[] mobCounts;
    public int[] mobBackoffCounts;
}
