// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob {
}
