// Stand-in of the server's internals (v26_1).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    public Holder<Biome> getBiome(BlockPos pos) { return null; }
}
