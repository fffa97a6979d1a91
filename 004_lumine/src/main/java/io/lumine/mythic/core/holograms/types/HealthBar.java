/*
 * Draws a mob's health as a bar of text in a packet text display mounted on the mob. render
 * computes the bar and stores it in text. update compares the new bar with the stored one and
 * passes it to the hologram only when it differs, so frequent calls leave the hologram alone while
 * health stays the same.
 */
package io.lumine.mythic.core.holograms.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.mobs.ActiveMob;

/**
 * The health of a mob as a bar of Holograms.HealthBar.Length strokes riding on it (the mob type's
 * Options.HealthBar): green for the health left, gray for the rest.
 */
public class HealthBar implements AutoCloseable {

    private final ActiveMob activeMob;
    private final IHologram hologram;
    /**
     * The last rendered bar, written only by render.
     */
    private String text;

    public HealthBar(HologramManager manager, ActiveMob activeMob) {
        final ConfigExecutor config = MythicBukkit.inst().getConfiguration();
        this.activeMob = activeMob;
        final PacketTextDisplay.PacketTextDisplayBuilder options = PacketTextDisplay.create()
                .backgroundColor(config.getHologramHealthBarBackgroundColor())
                .billboard(config.getHologramHealthBarBillboarding())
                .yOffset(config.getHologramHealthBarOffset() + config.getGlobalMountedHologramOffset());
        if (config.getHologramHealthBarScale() != null) options.scale(config.getHologramHealthBarScale());
        this.hologram = manager.createHologram(activeMob.getEntity(), render(), options);
    }

    /**
     * Shows the health again when it changed.
     */
    public void update() {
        // The old text must be read first, because render overwrites the field.
        final String old = text;
        if (!render().equals(old)) hologram.setText(text);
    }

    private String render() {
        final int length = MythicBukkit.inst().getConfiguration().getHologramHealthBarLength();
        final AbstractEntity entity = activeMob.getEntity();
        // Rounding up keeps any health above zero at one stroke or more, and the clamp keeps the
        // count within zero and length. With length 10 and 7.3 of 20 health, 3.65 rounds to 4
        // green and 6 gray strokes.
        final int left = (int) Math.max(0, Math.min(length, Math.ceil(length * entity.getHealth() / entity.getMaxHealth())));
        text = "<green>" + "|".repeat(left) + "<gray>" + "|".repeat(length - left);
        return text;
    }

    @Override
    public void close() throws Exception {
        hologram.close();
    }
}
