// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
