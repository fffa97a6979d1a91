// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.EntityMonster;

/**
 * Abstract here, unlike the server's concrete zombie class.
 */
public abstract class EntityZombie extends EntityMonster {
}
