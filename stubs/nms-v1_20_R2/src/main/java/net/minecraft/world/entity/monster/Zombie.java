// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public abstract class Zombie extends PathfinderMob {
}
