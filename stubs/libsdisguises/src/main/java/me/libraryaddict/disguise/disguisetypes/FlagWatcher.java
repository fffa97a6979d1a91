// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.disguisetypes.FlagWatcher, the shown state of a
// disguise (here its custom name).
package me.libraryaddict.disguise.disguisetypes;

public class FlagWatcher {

    private String customName;
    private boolean customNameVisible;

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean display) {
        this.customNameVisible = display;
    }
}
