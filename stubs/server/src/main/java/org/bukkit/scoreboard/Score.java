// Stand-in for the server API (org.bukkit.scoreboard.Score): one entry's value in one objective.
package org.bukkit.scoreboard;

public interface Score {

    String getEntry();

    Objective getObjective();

    int getScore();

    void setScore(int score);

    boolean isScoreSet();

    void resetScore();

    Scoreboard getScoreboard();
}
