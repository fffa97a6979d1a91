/*
 * Supplies player levels from the vanilla experience level of the online Bukkit player, returning
 * 0 when the player is offline; the type argument is ignored.
 */
package io.lumine.mythic.core.players;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DefaultPlayerLevelProvider extends PlayerLevelProvider {

    @Override
    public long getPlayerLevel(UUID uuid) {
        Player pl = Bukkit.getPlayer(uuid);
        return pl == null ? 0 : pl.getLevel();
    }

    @Override
    public long getPlayerLevel(UUID uuid, String type) {
        Player pl = Bukkit.getPlayer(uuid);
        return pl == null ? 0 : pl.getLevel();
    }

}
