// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public abstract class EntityFallingBlock extends Entity {
}
