// Stand-in for DecentHolograms' API: eu.decentsoftware.holograms.api.holograms.HologramPage, one page of a
// hologram, its lines from the top.
package eu.decentsoftware.holograms.api.holograms;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HologramPage {

    private final Hologram parent;
    private final List<HologramLine> lines = new CopyOnWriteArrayList<>();

    public HologramPage(Hologram parent) {
        this.parent = parent;
    }

    public Hologram getParent() {
        return parent;
    }

    public List<HologramLine> getLines() {
        return lines;
    }

    public HologramLine getLine(int index) {
        return index >= 0 && index < lines.size() ? lines.get(index) : null;
    }

    public int size() {
        return lines.size();
    }
}
