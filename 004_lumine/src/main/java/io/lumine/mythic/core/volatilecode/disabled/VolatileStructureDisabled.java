/*
 * Wraps a Bukkit Structure as an AbstractBiome, passing its toString text to the constructor and
 * always reporting type "unknown".
 */
package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.adapters.AbstractBiome;

import org.bukkit.structure.Structure;
import org.jetbrains.annotations.NotNull;

public class VolatileStructureDisabled extends AbstractBiome {

    public VolatileStructureDisabled(@NotNull Structure structure) {
        super(structure.toString());
    }

    @Override
    public String getType() {
        return "unknown";
    }

}
