// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class EntityFallingBlock extends Entity {
}
