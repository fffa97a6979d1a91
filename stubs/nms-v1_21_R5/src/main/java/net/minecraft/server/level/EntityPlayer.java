// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.EntityHuman;

public class EntityPlayer extends EntityHuman {
    public PlayerConnection g;
    public int[] mobCounts;
    public int[] mobBackoffCounts;

    public WorldServer y() {
        return null;
    }

    public void d(Entity camera) {
    }

    public Entity L() {
        return null;
    }
}
