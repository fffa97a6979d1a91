// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityLiving;

public abstract class EntityHuman extends EntityLiving {
}
