// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.animal;

public class EntityWolf extends EntityAnimal {
}
