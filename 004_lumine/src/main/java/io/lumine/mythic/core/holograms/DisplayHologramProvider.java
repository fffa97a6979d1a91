/*
 * Creates DisplayHologram instances for the hologram manager. Every createHologram overload first
 * turns its line string into one Component, splitting on the two-character sequence backslash-n
 * and joining the parsed pieces with newlines. The result is placed on a display builder. The
 * overload's arguments then decide which DisplayHologram constructor runs: fixed location or
 * entity, with an explicit audience or the default one. Only the name-based overload builds its
 * own builder; the others use the caller's. cleanup does nothing.
 */
package io.lumine.mythic.core.holograms;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.HologramProvider;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Collection;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

public class DisplayHologramProvider implements HologramProvider {

    private final HologramManager manager;

    public DisplayHologramProvider(HologramManager manager) {
        this.manager = manager;
    }

    @Override
    public void cleanup() {

    }

    /**
     * The name argument is not used. The display gets a fixed line width of 200, unit scale, and a
     * y offset of 2.
     */
    @Override
    public IHologram createHologram(String name, AbstractLocation loc, String lineOne) {
        String text;
        Component line;
        // "\\n" in Java source is a backslash followed by n, not a newline character. The split
        // regex "\\\\n" matches the same pair. For example, the typed text Hello\nWorld splits
        // into "Hello" and "World" and renders as two lines. String.split drops trailing empty
        // pieces, so "A\n" yields only "A". A leading "\n" yields an empty first piece, which is
        // parsed like the others.
        if (lineOne.contains("\\n")) {
            text = lineOne;
            String[] splits = text.split("\\\\n");
            line = Text.parse(splits[0]);
            for (int i = 1; i < splits.length; i++) {
                line = line.appendNewline().append(Text.parse(splits[i]));
            }
        } else {
            text = lineOne;
            line = Text.parse(text);
        }
        PacketTextDisplay.PacketTextDisplayBuilder options = PacketTextDisplay.create()
                .lineWidth(200)
                .scale(new AbstractVector(1,1,1))
                .yOffset(2F)
                .textComponent(line);
        return new DisplayHologram(this.manager, loc, options);
    }

    /**
     * Sets the parsed text on the caller's builder. It then uses the entity constructor with an
     * explicit audience, which registers the hologram with the manager and mounts it on the
     * entity.
     */
    @Override
    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractEntity entity, String lineOne, PacketTextDisplay.PacketTextDisplayBuilder options) {
        String text;
        Component line;
        if (lineOne.contains("\\n")) {
            text = lineOne;
            String[] splits = text.split("\\\\n");
            line = Text.parse(splits[0]);
            for (int i = 1; i < splits.length; i++) {
                line = line.appendNewline().append(Text.parse(splits[i]));
            }
        } else {
            text = lineOne;
            line = Text.parse(text);
        }

        options.textComponent(line);
        return new DisplayHologram(this.manager, audience, entity, options);
    }

    /**
     * With no audience given, the display is shown to the players tracking the entity. It is
     * registered with the manager and mounted on the entity, as in the audience form.
     */
    @Override
    public IHologram createHologram(AbstractEntity entity, String lineOne, PacketTextDisplay.PacketTextDisplayBuilder options) {
        String text;
        Component line;
        if (lineOne.contains("\\n")) {
            text = lineOne;
            String[] splits = text.split("\\\\n");
            line = Text.parse(splits[0]);
            for (int i = 1; i < splits.length; i++) {
                line = line.appendNewline().append(Text.parse(splits[i]));
            }
        } else {
            text = lineOne;
            line = Text.parse(text);
        }

        options.textComponent(line);
        return new DisplayHologram(this.manager, entity, options);
    }

    /**
     * Stays at loc and is shown to the players in loc's world.
     */
    @Override
    public IHologram createHologram(AbstractLocation loc, String lineOne, PacketTextDisplay.PacketTextDisplayBuilder options) {
        String text;
        Component line;
        if (lineOne.contains("\\n")) {
            text = lineOne;
            String[] splits = text.split("\\\\n");
            line = Text.parse(splits[0]);
            for (int i = 1; i < splits.length; i++) {
                line = line.appendNewline().append(Text.parse(splits[i]));
            }
        } else {
            text = lineOne;
            line = Text.parse(text);
        }

        options.textComponent(line);
        return new DisplayHologram(this.manager, loc, options);
    }

    /**
     * Stays at loc and is shown to the given audience supplier instead of the world's players.
     */
    @Override
    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractLocation loc, String lineOne, PacketTextDisplay.PacketTextDisplayBuilder options) {
        String text;
        Component line;
        if (lineOne.contains("\\n")) {
            text = lineOne;
            String[] splits = text.split("\\\\n");
            line = Text.parse(splits[0]);
            for (int i = 1; i < splits.length; i++) {
                line = line.appendNewline().append(Text.parse(splits[i]));
            }
        } else {
            text = lineOne;
            line = Text.parse(text);
        }


        options.textComponent(line);
        return new DisplayHologram(this.manager, audience, loc, options);
    }
}
