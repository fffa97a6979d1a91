// Stand-in for the server API (org.bukkit.scoreboard.Scoreboard): objectives by name, and teams.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {

    Objective registerNewObjective(String name, String criteria);

    Objective registerNewObjective(String name, String criteria, String displayName);

    Objective getObjective(String name);

    Objective getObjective(DisplaySlot slot);

    Set<Objective> getObjectives();

    Set<Objective> getObjectivesByCriteria(String criteria);

    Set<Score> getScores(String entry);

    void resetScores(String entry);

    Set<String> getEntries();

    Team registerNewTeam(String name);

    Team getTeam(String name);

    Team getEntryTeam(String entry);

    Set<Team> getTeams();

    void clearSlot(DisplaySlot slot);
}
