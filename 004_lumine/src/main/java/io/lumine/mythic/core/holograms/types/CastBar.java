/*
 * Shows a cast's text in a packet text display mounted on the casting entity. The display is
 * created at once in the constructor and removed by close.
 */
package io.lumine.mythic.core.holograms.types;

import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.skills.mechanics.CastMechanic;

/**
 * The text of a running cast as a hologram riding on the caster, styled by the Holograms.CastBar
 * options.
 */
public class CastBar implements AutoCloseable {

    private final IHologram hologram;

    public CastBar(HologramManager manager, CastMechanic.CastTracker castTracker, String castingText) {
        final ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        // A null text becomes a single space. The height is the cast bar offset plus the global
        // mounted offset, so 0.5 and 0.3 place it at 0.8.
        this.hologram = manager.createHologram(castTracker.getEntity(), castingText == null ? " " : castingText, PacketTextDisplay.create()
                .backgroundColor(config.getHologramCastingBarBackgroundColor())
                .billboard(config.getHologramCastingBarBillboarding())
                .yOffset(config.getHologramCastingBarOffset() + config.getGlobalMountedHologramOffset()));
    }

    @Override
    public void close() throws Exception {
        hologram.close();
    }
}
