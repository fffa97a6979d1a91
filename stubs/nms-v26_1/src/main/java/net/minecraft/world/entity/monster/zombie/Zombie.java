// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.Monster;

/**
 * Empty here.
 */
public abstract class Zombie extends Monster {
}
