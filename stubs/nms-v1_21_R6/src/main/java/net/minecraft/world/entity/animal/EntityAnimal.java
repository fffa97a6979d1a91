// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityCreature;

public abstract class EntityAnimal extends EntityCreature {
}
