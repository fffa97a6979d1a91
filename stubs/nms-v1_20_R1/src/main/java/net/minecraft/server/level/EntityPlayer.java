// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EntityLiving;

public class EntityPlayer extends EntityLiving {
    public PlayerConnection c;
    public int[] mobCounts;
    public int[] mobBackoffCounts;
}
