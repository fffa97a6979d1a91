// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.entity;

public abstract class EntityLiving extends Entity {
}
