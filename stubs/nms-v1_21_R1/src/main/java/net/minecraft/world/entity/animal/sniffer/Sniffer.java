// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.animal.EntityAnimal;

public class Sniffer extends EntityAnimal {
}
