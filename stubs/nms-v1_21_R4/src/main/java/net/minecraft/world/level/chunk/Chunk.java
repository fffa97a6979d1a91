// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level.chunk;

public class Chunk {
}
