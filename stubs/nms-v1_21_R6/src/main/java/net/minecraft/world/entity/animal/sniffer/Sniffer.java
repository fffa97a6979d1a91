// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.animal.EntityAnimal;

public abstract class Sniffer extends EntityAnimal {
}
