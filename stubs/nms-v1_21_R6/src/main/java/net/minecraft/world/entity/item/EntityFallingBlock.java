// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public abstract class EntityFallingBlock extends Entity {
}
