// Stand-in of the server's internals (v26_2).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.SulfurCubeArchetype;
import net.minecraft.world.entity.animal.cow.CowVariant;

public class Registries {
    /**
     * Null; the server holds a registry key.
     */
    public static final ResourceKey<Registry<CowVariant>> COW_VARIANT = null;
    public static final ResourceKey<Registry<SulfurCubeArchetype>> SULFUR_CUBE_ARCHETYPE = null;
}
