// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityLiving;

public class EntityHuman extends EntityLiving {
}
