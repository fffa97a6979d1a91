// Stand-in for SkillAPI's API: com.sucy.skill.SkillAPI, the static entry point to each player's data (in memory).
package com.sucy.skill;

import com.sucy.skill.api.player.PlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public final class SkillAPI {

    private static final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    private SkillAPI() {
    }

    public static PlayerData getPlayerData(OfflinePlayer player) {
        return players.computeIfAbsent(player.getUniqueId(), id -> new PlayerData());
    }
}
