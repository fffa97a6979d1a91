// Stand-in for the server API (org.bukkit.inventory.MainHand): which hand is the main one.
package org.bukkit.inventory;

public enum MainHand {
    LEFT,
    RIGHT
}
