// Stand-in for the server API (org.bukkit.scoreboard.Team): a named group of entries with a prefix,
// suffix and colour.
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.ChatColor;

public interface Team {

    String getName();

    String getDisplayName();

    void setDisplayName(String displayName);

    String getPrefix();

    void setPrefix(String prefix);

    String getSuffix();

    void setSuffix(String suffix);

    ChatColor getColor();

    void setColor(ChatColor color);

    Set<String> getEntries();

    int getSize();

    void addEntry(String entry);

    boolean removeEntry(String entry);

    boolean hasEntry(String entry);

    Scoreboard getScoreboard();

    void unregister();
}
