// Stand-in of the server's internals (v26_1).
package net.minecraft.world.level.block;

public class BellBlock extends Block {
}
