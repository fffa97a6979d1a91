// Stand-in for DecentHolograms' API: eu.decentsoftware.holograms.api.holograms.Hologram, a named hologram at a
// location, with pages of lines. Kept in memory (nothing is shown); the holograms are known by name until deleted.
package eu.decentsoftware.holograms.api.holograms;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

public class Hologram {

    private static final Map<String, Hologram> cache = new ConcurrentHashMap<>();

    private final String name;
    private final boolean saveToFile;
    private Location location;
    private final List<HologramPage> pages = new CopyOnWriteArrayList<>();

    public Hologram(String name, Location location, boolean saveToFile) {
        this.name = name;
        this.location = location.clone();
        this.saveToFile = saveToFile;
        this.pages.add(new HologramPage(this));
    }

    public static Hologram getCachedHologram(String name) {
        return cache.get(name);
    }

    public void register() {
        cache.put(name, this);
    }

    public String getName() {
        return name;
    }

    public boolean isSaveToFile() {
        return saveToFile;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public List<HologramPage> getPages() {
        return pages;
    }

    public HologramPage getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /**
     * Here delete only drops the name from the cache; DecentHolograms also hides the hologram from
     * players and removes its saved file.
     */
    public void delete() {
        cache.remove(name, this);
    }
}
