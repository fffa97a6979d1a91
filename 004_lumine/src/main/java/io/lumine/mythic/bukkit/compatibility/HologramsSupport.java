package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.holograms.HologramProvider;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;

/**
 * Compatibility stub for the Holograms plugin.
 * <p>
 * Creates no holograms and returns null for every request.
 */
public class HologramsSupport implements HologramProvider {

    /**
     * Every factory method returns null, so callers must handle a missing hologram.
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
     * Nothing to release, because this provider never creates anything.
     */
    @Override
    public void cleanup() {
        // no-op
    }
}
