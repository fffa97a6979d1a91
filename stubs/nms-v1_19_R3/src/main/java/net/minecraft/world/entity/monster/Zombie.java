// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public abstract class Zombie extends PathfinderMob {
}
