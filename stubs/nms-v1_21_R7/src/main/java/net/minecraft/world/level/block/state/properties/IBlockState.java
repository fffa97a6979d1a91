// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.block.state.properties;

public abstract class IBlockState<T extends Comparable<T>> {
}
