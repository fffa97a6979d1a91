// Stand-in of the server's internals (v1_19_R2).
package net.minecraft.world.entity;

public abstract class EntityCreature extends EntityLiving {
}
