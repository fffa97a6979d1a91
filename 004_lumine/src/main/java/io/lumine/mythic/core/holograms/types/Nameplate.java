/*
 * Shows a mob's name in a packet text display mounted on the mob, styled from the configuration,
 * and setText replaces the shown name later. An unreadable scale is logged and left out, but the
 * nameplate is still created.
 */
package io.lumine.mythic.core.holograms.types;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;

/**
 * The name of a mob as a hologram riding on it (the mob type's Nameplate.Enabled), styled by the
 * Holograms.Nameplate options.
 */
public class Nameplate implements AutoCloseable {

    private final IHologram hologram;

    public Nameplate(HologramManager manager, ActiveMob activeMob) {
        final ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        final PacketTextDisplay.PacketTextDisplayBuilder options = PacketTextDisplay.create()
                .backgroundColor(config.getHologramNameplateBackgroundColor())
                .billboard(config.getHologramNameplateBillboarding())
                .yOffset(config.getHologramNameplateOffset() + config.getGlobalMountedHologramOffset());
        // Holograms.Nameplate.Scale is "x,y,z" or one number for all three, as the health bar's
        final String scale = config.getHologramNameplateScale();
        if (scale != null) {
            try {
                // A single number is repeated three times, so 1.5 reads as 1.5,1.5,1.5. A value
                // with commas is split as given, so 1,2 gives two parts, which is rejected below.
                final String[] xyz = (scale.contains(",") ? scale : scale + "," + scale + "," + scale).split(",");
                // Throwing here sends a wrong count of parts to the same catch and log message as
                // a part that is not a number.
                if (xyz.length != 3) throw new NumberFormatException();
                options.scale(new AbstractVector(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])));
            } catch (NumberFormatException ex) {
                MythicLogger.errorGenericConfig("Invalid Scale Option for Holograms.Nameplate.Scale, expected format: x,y,z");
            }
        }
        this.hologram = manager.createHologram(activeMob.getEntity(), activeMob.getName(), options);
    }

    public void setText(String text) {
        hologram.setText(text);
    }

    @Override
    public void close() throws Exception {
        hologram.close();
    }
}
