// Stand-in for the server API (org.bukkit.scoreboard.ScoreboardManager): the main scoreboard and new ones.
package org.bukkit.scoreboard;

public interface ScoreboardManager {

    Scoreboard getMainScoreboard();

    Scoreboard getNewScoreboard();
}
