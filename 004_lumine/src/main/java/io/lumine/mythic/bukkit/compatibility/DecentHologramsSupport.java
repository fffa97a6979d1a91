/*
 * Adapts the DecentHolograms API to the plugin's hologram provider interface. Every creation
 * overload ends in the name-based createHologram, which builds a unique id, creates a hologram
 * that is not saved to file from the parsed text lines, and records the id in a concurrent set.
 * Returned DecentHologram wrappers move, retext or delete their hologram, and drop their id from
 * the set on close. cleanup deletes whatever ids are still recorded and then empties the set.
 */
package io.lumine.mythic.bukkit.compatibility;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.holograms.HologramProvider;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.bukkit.Location;

public class DecentHologramsSupport implements HologramProvider {

    /**
     * Shared across all instances so ids stay distinct within the process; the first id gets the
     * suffix 1.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong(0);

    /**
     * Ids of holograms this provider created that have not yet been closed. The concurrent set
     * lets cleanup iterate while other threads add or remove ids.
     */
    private final Set<String> managedHolograms = ConcurrentHashMap.newKeySet();

    @Override
    public IHologram createHologram(String name, AbstractLocation location, String text) {
        String id = generateId(name);
        Location loc = BukkitAdapter.adapt(location);
        Hologram hologram = DHAPI.createHologram(id, loc, false, parseLines(text));
        this.managedHolograms.add(id);
        return new DecentHologram(hologram, id);
    }

    @Override
    public IHologram createHologram(AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // Creates a static hologram at the entity's current location
        AbstractLocation loc = entity.getLocation();
        // The id prefix uses the first 8 characters of the UUID string, and the options builder is
        // not consulted.
        return createHologram("entity_" + entity.getUniqueId().toString().substring(0, 8), loc, text);
    }

    @Override
    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // The audience is ignored; the hologram is visible to everyone
        return createHologram(entity, text, options);
    }

    @Override
    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // The audience is ignored; the hologram is visible to everyone
        return createHologram("loc", location, text);
    }

    @Override
    public IHologram createHologram(AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return createHologram("loc", location, text);
    }

    @Override
    public void cleanup() {
        // Ids whose hologram can no longer be found are skipped by the null check.
        for (String id : managedHolograms) {
            Hologram holo = DHAPI.getHologram(id);
            if (holo != null) {
                holo.delete();
            }
        }
        managedHolograms.clear();
    }

    private static String generateId(String prefix) {
        // Example: prefix "loc" with the counter at 4 yields "mm_loc_5".
        return "mm_" + prefix + "_" + ID_COUNTER.incrementAndGet();
    }

    /**
     * Example: text "A" + backslash-n + "B" and "A" + real newline + "B" both give ["A", "B"]. The
     * list from Arrays.asList has a fixed size and is only read.
     */
    private static List<String> parseLines(String text) {
        if (text == null || text.isEmpty()) {
            // A single space stands in for null or empty text, so the hologram still gets one
            // line.
            return Collections.singletonList(" ");
        }
        // Split on literal \n (backslash-n) and actual newline characters
        return Arrays.asList(text.split("\\\\n|\\n"));
    }

    private class DecentHologram implements IHologram {

        private final Hologram hologram;
        private final String id;
        /**
         * Set once by close. Every mutating method returns early after that, so a closed wrapper
         * never touches its deleted hologram.
         */
        private boolean closed = false;

        DecentHologram(Hologram hologram, String id) {
            this.hologram = hologram;
            this.id = id;
        }

        @Override
        public void teleport(AbstractLocation location) {
            if (this.closed || this.hologram == null) return;
            DHAPI.moveHologram(this.hologram, BukkitAdapter.adapt(location));
        }

        @Override
        public void setText(String text) {
            if (this.closed || this.hologram == null) return;
            List<String> lines = parseLines(text);
            // Remove excess lines
            while (this.hologram.getPage(0).getLines().size() > lines.size()) {
                // Only page 0 is edited. Lines are removed from the end one at a time, with the
                // size re-read on each pass, until the count is no greater than the new list.
                DHAPI.removeHologramLine(this.hologram, 0, this.hologram.getPage(0).getLines().size() - 1);
            }
            // Set or add lines
            for (int i = 0; i < lines.size(); i++) {
                // Example: with 3 existing lines and 5 new ones, indexes 0-2 are overwritten in
                // place and 3-4 are appended.
                if (i < this.hologram.getPage(0).getLines().size()) {
                    DHAPI.setHologramLine(this.hologram, 0, i, lines.get(i));
                } else {
                    DHAPI.addHologramLine(this.hologram, 0, lines.get(i));
                }
            }
        }

        @Override
        public void setText(String[] lines, String linePrefix) {
            if (this.closed || this.hologram == null) return;
            // The prefix is prepended to each line when it is non-null. The lines array itself
            // must not be null.
            List<String> prefixed = new ArrayList<>(lines.length);
            for (String line : lines) {
                prefixed.add(linePrefix != null ? linePrefix + line : line);
            }
            // Remove excess lines
            while (this.hologram.getPage(0).getLines().size() > prefixed.size()) {
                DHAPI.removeHologramLine(this.hologram, 0, this.hologram.getPage(0).getLines().size() - 1);
            }
            // Set or add lines
            for (int i = 0; i < prefixed.size(); i++) {
                if (i < this.hologram.getPage(0).getLines().size()) {
                    DHAPI.setHologramLine(this.hologram, 0, i, prefixed.get(i));
                } else {
                    DHAPI.addHologramLine(this.hologram, 0, prefixed.get(i));
                }
            }
        }

        @Override
        public void close() {
            if (this.closed) return;
            this.closed = true;
            // Removing the id before deleting keeps cleanup from deleting this hologram a second
            // time.
            managedHolograms.remove(this.id);
            if (this.hologram != null) {
                this.hologram.delete();
            }
        }

        @Override
        public boolean isClosed() {
            return this.closed;
        }
    }
}
