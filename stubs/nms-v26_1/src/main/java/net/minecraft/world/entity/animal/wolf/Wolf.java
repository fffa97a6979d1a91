// Stand-in of the server's internals (v26_1).
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.LivingEntity;

/**
 * Extends LivingEntity directly; the server's class is a Mob.
 */
public abstract class Wolf extends LivingEntity {
}
