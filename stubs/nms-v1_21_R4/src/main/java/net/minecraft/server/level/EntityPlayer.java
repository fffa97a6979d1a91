// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EntityLiving;

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;

/**
 * Fields stay unset; getBukkitEntity() returns null here.
 */
public class EntityPlayer extends EntityLiving {
    public PlayerConnection f;
    public int[] mobCounts;
    public int[] mobBackoffCounts;

    public CraftPlayer getBukkitEntity() {
        return null;
    }
}
