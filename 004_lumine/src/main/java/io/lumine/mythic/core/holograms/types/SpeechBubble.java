/*
 * Shows a caster's speech in a packet text display mounted on its entity, visible to the players
 * that the audience supplier yields.
 */
package io.lumine.mythic.core.holograms.types;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * What a caster says, as a hologram riding on it that its audience sees; each line starts with
 * Holograms.Speech.LinePrefix.
 */
public class SpeechBubble implements AutoCloseable {

    private final IHologram hologram;

    public SpeechBubble(HologramManager manager, SkillCaster caster, Supplier<Collection<AbstractPlayer>> audience, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // The display is created with a single space as its text; the real lines arrive through
        // setText.
        this.hologram = manager.createHologram(audience, caster.getEntity(), " ", options);
    }

    public void setText(String[] lines) {
        // Each line gets the configured speech prefix, which is read again at every call.
        hologram.setText(lines, MythicBukkit.inst().getConfiguration().getHologramSpeechLinePrefix());
    }

    @Override
    public void close() throws Exception {
        hologram.close();
    }
}
