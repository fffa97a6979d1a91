// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityCreature;

public class EntityMonster extends EntityCreature {
}
