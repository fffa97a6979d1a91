// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.core.registries;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.levelgen.structure.Structure;

public class Registries {
    /**
     * Both keys stay null here, unlike the server's Registries, which sets each one.
     */
    public static ResourceKey<IRegistry<BiomeBase>> aG;
    public static ResourceKey<IRegistry<Structure>> be;
}
