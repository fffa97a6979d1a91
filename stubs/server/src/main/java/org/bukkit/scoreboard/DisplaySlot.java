// Stand-in for the server API (org.bukkit.scoreboard.DisplaySlot): where an objective is shown.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    BELOW_NAME,
    PLAYER_LIST,
    SIDEBAR
}
