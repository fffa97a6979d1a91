// Stand-in for MMOItems' API: net.Indyuce.mmoitems.api.player.PlayerData, what MMOItems keeps about a player,
// one for each player id.
package net.Indyuce.mmoitems.api.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public class PlayerData {

    private static final Map<UUID, PlayerData> data = new ConcurrentHashMap<>();

    private final UUID uniqueId;

    private PlayerData(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public static PlayerData get(OfflinePlayer player) {
        return get(player.getUniqueId());
    }

    public static PlayerData get(UUID uuid) {
        return data.computeIfAbsent(uuid, PlayerData::new);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
