// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.level.biome;

public class Biome {
}
