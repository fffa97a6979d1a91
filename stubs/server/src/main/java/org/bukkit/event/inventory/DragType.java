// Stand-in for the server API (org.bukkit.event.inventory.DragType): whether a drag spreads the cursor
// evenly or one item per slot.
package org.bukkit.event.inventory;

public enum DragType {
    SINGLE,
    EVEN;
}
