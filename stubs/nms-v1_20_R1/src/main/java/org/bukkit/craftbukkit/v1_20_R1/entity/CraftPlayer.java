// Stand-in of the server's internals (v1_20_R1).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.server.level.EntityPlayer;

import org.bukkit.entity.Player;

public abstract class CraftPlayer extends CraftLivingEntity implements Player {
    @Override
    public EntityPlayer getHandle() { return null; }
}
