// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

/**
 * Empty here.
 */
public abstract class Animal extends PathfinderMob {
}
