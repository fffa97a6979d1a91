// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.block;

public class BellBlock extends Block {
}
