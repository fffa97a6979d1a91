// Stand-in for the server API (Scoreboard implementation): objectives and teams held in maps.
package io.lumine.stub.server;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Holds objectives and teams by name in insertion-ordered maps, and keeps each objective's scores
 * inside that objective as a map from entry to int. A Score is only a view that reads and writes
 * its objective's map under the scoreboard's lock. Manager gives out one shared main scoreboard,
 * and a new empty scoreboard on each getNewScoreboard call.
 */
public class StubScoreboard implements Scoreboard {

    /** The server's scoreboard manager. */
    public static class Manager implements ScoreboardManager {
        private final StubScoreboard main = new StubScoreboard();

        @Override
        public Scoreboard getMainScoreboard() {
            return main;
        }

        @Override
        public Scoreboard getNewScoreboard() {
            return new StubScoreboard();
        }
    }

    private final Map<String, StubObjective> objectives = new LinkedHashMap<>();
    private final Map<String, StubTeam> teams = new LinkedHashMap<>();

    @Override
    public synchronized Objective registerNewObjective(String name, String criteria) {
        return registerNewObjective(name, criteria, name);
    }

    @Override
    public synchronized Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        StubObjective objective = new StubObjective(name, criteria, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public synchronized Objective getObjective(String name) {
        return objectives.get(name);
    }

    @Override
    public synchronized Objective getObjective(DisplaySlot slot) {
        for (StubObjective objective : objectives.values()) {
            if (objective.slot == slot) {
                return objective;
            }
        }
        return null;
    }

    @Override
    public synchronized Set<Objective> getObjectives() {
        return new LinkedHashSet<>(objectives.values());
    }

    @Override
    public synchronized Set<Objective> getObjectivesByCriteria(String criteria) {
        Set<Objective> set = new LinkedHashSet<>();
        for (StubObjective objective : objectives.values()) {
            if (objective.criteria.equals(criteria)) {
                set.add(objective);
            }
        }
        return set;
    }

    @Override
    public synchronized Set<Score> getScores(String entry) {
        Set<Score> set = new LinkedHashSet<>();
        for (StubObjective objective : objectives.values()) {
            if (objective.scores.containsKey(entry)) {
                set.add(objective.getScore(entry));
            }
        }
        return set;
    }

    @Override
    public synchronized void resetScores(String entry) {
        for (StubObjective objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    @Override
    public synchronized Set<String> getEntries() {
        Set<String> set = new HashSet<>();
        for (StubObjective objective : objectives.values()) {
            set.addAll(objective.scores.keySet());
        }
        return set;
    }

    @Override
    public synchronized Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        StubTeam team = new StubTeam(name);
        teams.put(name, team);
        return team;
    }

    @Override
    public synchronized Team getTeam(String name) {
        return teams.get(name);
    }

    @Override
    public synchronized Team getEntryTeam(String entry) {
        for (StubTeam team : teams.values()) {
            if (team.entries.contains(entry)) {
                return team;
            }
        }
        return null;
    }

    @Override
    public synchronized Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }

    @Override
    public synchronized void clearSlot(DisplaySlot slot) {
        for (StubObjective objective : objectives.values()) {
            if (objective.slot == slot) {
                objective.slot = null;
            }
        }
    }

    private class StubObjective implements Objective {
        private final String name;
        private final String criteria;
        private String displayName;
        private DisplaySlot slot;
        private final Map<String, Integer> scores = new LinkedHashMap<>();

        StubObjective(String name, String criteria, String displayName) {
            this.name = name;
            this.criteria = criteria;
            this.displayName = displayName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getCriteria() {
            return criteria;
        }

        @Override
        public boolean isModifiable() {
            // Always true in this stub, whereas the server reports false for objectives whose
            // criteria are read-only, such as health.
            return true;
        }

        @Override
        public Scoreboard getScoreboard() {
            return StubScoreboard.this;
        }

        @Override
        public void unregister() {
            synchronized (StubScoreboard.this) {
                objectives.remove(name);
            }
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            clearSlot(slot);
            this.slot = slot;
        }

        @Override
        public DisplaySlot getDisplaySlot() {
            return slot;
        }

        @Override
        public Score getScore(String entry) {
            StubObjective objective = this;
            return new Score() {
                @Override
                public String getEntry() {
                    return entry;
                }

                @Override
                public Objective getObjective() {
                    return objective;
                }

                @Override
                public int getScore() {
                    synchronized (StubScoreboard.this) {
                        return scores.getOrDefault(entry, 0);
                    }
                }

                @Override
                public void setScore(int score) {
                    synchronized (StubScoreboard.this) {
                        scores.put(entry, score);
                    }
                }

                @Override
                public boolean isScoreSet() {
                    synchronized (StubScoreboard.this) {
                        return scores.containsKey(entry);
                    }
                }

                @Override
                public void resetScore() {
                    synchronized (StubScoreboard.this) {
                        scores.remove(entry);
                    }
                }

                @Override
                public Scoreboard getScoreboard() {
                    return StubScoreboard.this;
                }
            };
        }
    }

    private class StubTeam implements Team {
        private final String name;
        private String displayName;
        private String prefix = "";
        private String suffix = "";
        private ChatColor color = ChatColor.RESET;
        private final Set<String> entries = new LinkedHashSet<>();

        StubTeam(String name) {
            this.name = name;
            this.displayName = name;
        }

        @Override public String getName() { return name; }
        @Override public String getDisplayName() { return displayName; }
        @Override public void setDisplayName(String displayName) { this.displayName = displayName; }
        @Override public String getPrefix() { return prefix; }
        /**
         * Accepts null and stores it, where the server rejects a null prefix with
         * IllegalArgumentException; setSuffix does the same.
         */
        @Override public void setPrefix(String prefix) { this.prefix = prefix; }
        @Override public String getSuffix() { return suffix; }
        @Override public void setSuffix(String suffix) { this.suffix = suffix; }
        @Override public ChatColor getColor() { return color; }
        @Override public void setColor(ChatColor color) { this.color = color; }

        @Override
        public Set<String> getEntries() {
            synchronized (StubScoreboard.this) {
                return new LinkedHashSet<>(entries);
            }
        }

        @Override
        public int getSize() {
            return entries.size();
        }

        @Override
        public void addEntry(String entry) {
            synchronized (StubScoreboard.this) {
                for (StubTeam team : teams.values()) {
                    team.entries.remove(entry);
                }
                entries.add(entry);
            }
        }

        @Override
        public boolean removeEntry(String entry) {
            synchronized (StubScoreboard.this) {
                return entries.remove(entry);
            }
        }

        @Override
        public boolean hasEntry(String entry) {
            return entries.contains(entry);
        }

        @Override
        public Scoreboard getScoreboard() {
            return StubScoreboard.this;
        }

        @Override
        public void unregister() {
            synchronized (StubScoreboard.this) {
                teams.remove(name);
            }
        }
    }
}
