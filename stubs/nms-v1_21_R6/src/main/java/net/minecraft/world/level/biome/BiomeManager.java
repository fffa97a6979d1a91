// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;

public class BiomeManager {
    public Holder<BiomeBase> a(BlockPosition arg0) {
        return null;
    }
}
