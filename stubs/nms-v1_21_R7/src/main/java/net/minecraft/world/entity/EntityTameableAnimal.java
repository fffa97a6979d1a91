// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.EntityAnimal;

public abstract class EntityTameableAnimal extends EntityAnimal {
}
