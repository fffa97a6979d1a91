// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.EntityInsentient;

public class Sniffer extends EntityInsentient {
}
