package io.lumine.mythic.core.holograms.types;

import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.mobs.ActiveMob;

/**
 * The name of a mob as a hologram riding on it (the mob type's Nameplate.Enabled), styled by the
 * Holograms.Nameplate options.
 */
public class Nameplate implements AutoCloseable {

    private final IHologram hologram;

    public Nameplate(HologramManager manager, ActiveMob activeMob) {
        final ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        this.hologram = manager.createHologram(activeMob.getEntity(), activeMob.getName(), PacketTextDisplay.create()
                .backgroundColor(config.getHologramNameplateBackgroundColor())
                .billboard(config.getHologramNameplateBillboarding())
                .yOffset(config.getHologramNameplateOffset()));
    }

    public void setText(String text) {
        hologram.setText(text);
    }

    @Override
    public void close() throws Exception {
        hologram.close();
    }
}
