// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.monster;

public interface ICrossbow extends IRangedEntity {
}
