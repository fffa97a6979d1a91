// Stand-in for DecentHolograms' API: eu.decentsoftware.holograms.api.DHAPI, the static entry point that makes,
// finds, moves and edits holograms by name, page and line.
package eu.decentsoftware.holograms.api;

import eu.decentsoftware.holograms.api.holograms.Hologram;
import eu.decentsoftware.holograms.api.holograms.HologramLine;
import eu.decentsoftware.holograms.api.holograms.HologramPage;

import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Location;

public final class DHAPI {

    // Hologram names are made of letters, digits, '_' and '-'.
    private static final Pattern NAME = Pattern.compile("[a-zA-Z0-9_-]+");

    private DHAPI() {
    }

    /**
     * Here the hologram is only put in the name cache: saveToFile is stored but nothing is written
     * or shown, whereas DecentHolograms saves a hologram to file when asked and shows it to
     * players.
     */
    public static Hologram createHologram(String name, Location location, boolean saveToFile, List<String> lines) throws IllegalArgumentException {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Hologram name can only contain alphanumeric characters, underscores and dashes: " + name);
        }
        if (location == null) {
            throw new IllegalArgumentException("Location cannot be null");
        }
        if (Hologram.getCachedHologram(name) != null) {
            throw new IllegalArgumentException("Hologram with that name already exists: " + name);
        }
        Hologram hologram = new Hologram(name, location, saveToFile);
        HologramPage page = hologram.getPage(0);
        if (lines != null) {
            for (String line : lines) {
                page.getLines().add(new HologramLine(page, line));
            }
        }
        hologram.register();
        return hologram;
    }

    public static Hologram getHologram(String name) throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        return Hologram.getCachedHologram(name);
    }

    /**
     * Only the stored location changes here; DecentHolograms also moves the lines that players
     * see.
     */
    public static void moveHologram(Hologram hologram, Location location) throws IllegalArgumentException {
        if (hologram == null || location == null) {
            throw new IllegalArgumentException("Hologram and location cannot be null");
        }
        hologram.setLocation(location);
    }

    public static HologramLine addHologramLine(Hologram hologram, int pageIndex, String content) throws IllegalArgumentException {
        HologramPage page = page(hologram, pageIndex);
        HologramLine line = new HologramLine(page, content);
        page.getLines().add(line);
        return line;
    }

    public static HologramLine setHologramLine(Hologram hologram, int pageIndex, int lineIndex, String content) throws IllegalArgumentException {
        HologramLine line = line(hologram, pageIndex, lineIndex);
        line.setContent(content);
        return line;
    }

    public static HologramLine removeHologramLine(Hologram hologram, int pageIndex, int lineIndex) throws IllegalArgumentException {
        HologramLine line = line(hologram, pageIndex, lineIndex);
        hologram.getPage(pageIndex).getLines().remove(lineIndex);
        return line;
    }

    private static HologramPage page(Hologram hologram, int pageIndex) {
        if (hologram == null) {
            throw new IllegalArgumentException("Hologram cannot be null");
        }
        HologramPage page = hologram.getPage(pageIndex);
        if (page == null) {
            throw new IllegalArgumentException("Page " + pageIndex + " does not exist in hologram " + hologram.getName());
        }
        return page;
    }

    private static HologramLine line(Hologram hologram, int pageIndex, int lineIndex) {
        HologramLine line = page(hologram, pageIndex).getLine(lineIndex);
        if (line == null) {
            throw new IllegalArgumentException("Line " + lineIndex + " does not exist on page " + pageIndex);
        }
        return line;
    }
}
