// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityCreature;

public abstract class EntityMonster extends EntityCreature {
}
