// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.block;

public class Block {
}
