// Stand-in for DecentHolograms' API: eu.decentsoftware.holograms.api.holograms.HologramLine, one line of text of a
// hologram page.
package eu.decentsoftware.holograms.api.holograms;

public class HologramLine {

    private final HologramPage parent;
    private String content;

    public HologramLine(HologramPage parent, String content) {
        this.parent = parent;
        this.content = content;
    }

    public HologramPage getParent() {
        return parent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
