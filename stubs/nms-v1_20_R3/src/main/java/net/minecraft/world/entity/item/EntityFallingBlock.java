// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public abstract class EntityFallingBlock extends Entity {
}
