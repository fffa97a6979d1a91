// Stand-in for mcMMO's API: com.gmail.nossr50.api.ExperienceAPI, each player's experience in each skill, in memory.
package com.gmail.nossr50.api;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class ExperienceAPI {

    // Skill names are not case sensitive.
    private static final Map<UUID, Map<String, Integer>> experience = new ConcurrentHashMap<>();

    private ExperienceAPI() {
    }

    /**
     * Any skill name is accepted here; mcMMO throws for a skill it does not know.
     */
    public static void addXP(Player player, String skillType, int XP, String xpGainReason) {
        experience.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>())
                .merge(skillType.toUpperCase(Locale.ROOT), XP, Integer::sum);
    }

    public static int getXP(Player player, String skillType) {
        return experience.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(skillType.toUpperCase(Locale.ROOT), 0);
    }
}
