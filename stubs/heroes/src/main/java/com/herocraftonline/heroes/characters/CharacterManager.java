// Stand-in for Heroes' API: com.herocraftonline.heroes.characters.CharacterManager, each player's hero, in memory.
package com.herocraftonline.heroes.characters;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class CharacterManager {

    private final Map<UUID, Hero> heroes = new ConcurrentHashMap<>();

    public Hero getHero(Player player) {
        return heroes.computeIfAbsent(player.getUniqueId(), id -> new Hero());
    }
}
