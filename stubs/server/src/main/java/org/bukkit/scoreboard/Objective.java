// Stand-in for the server API (org.bukkit.scoreboard.Objective): one named score per entry.
package org.bukkit.scoreboard;

public interface Objective {

    String getName();

    String getDisplayName();

    void setDisplayName(String displayName);

    String getCriteria();

    boolean isModifiable();

    Scoreboard getScoreboard();

    void unregister();

    void setDisplaySlot(DisplaySlot slot);

    DisplaySlot getDisplaySlot();

    Score getScore(String entry);
}
