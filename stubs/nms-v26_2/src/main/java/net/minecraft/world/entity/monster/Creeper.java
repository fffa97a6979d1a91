// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.monster;

public abstract class Creeper extends Monster {
}
