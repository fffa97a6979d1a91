// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
