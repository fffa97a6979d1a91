package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.holograms.HologramProvider;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;

/**
 * Compatibility stub for the HolographicDisplays plugin.
 * <p>
 * Creates no holograms and returns null for every request.
 */
public class HolographicDisplaysSupport implements HologramProvider {

    /**
     * Every request returns null, so callers need to check for null before using the result.
     */
    @Override
    public IHologram createHologram(String name, AbstractLocation location, String text) {
        return null;
    }

    @Override
    public IHologram createHologram(AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return null;
    }

    /**
     * Nothing is created, so there is nothing to clean up.
     */
    @Override
    public void cleanup() {
        // no-op
    }
}
