// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.level;

public interface IWorldReader extends IBlockAccess {
}
