// Stand-in for the server API (io.papermc.paper.datacomponent.item.LodestoneTracker): the lodestone tracker component.
package io.papermc.paper.datacomponent.item;



public record LodestoneTracker(org.bukkit.Location location, boolean tracked) {

    public static LodestoneTracker lodestoneTracker(org.bukkit.Location location, boolean tracked) {
        return new LodestoneTracker(location, tracked);
    }
}
