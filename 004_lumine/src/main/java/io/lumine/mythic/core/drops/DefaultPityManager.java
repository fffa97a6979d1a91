package io.lumine.mythic.core.drops;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.players.PlayerData;

import java.util.Optional;
import java.util.UUID;

/**
 * Routes every pity operation to the PlayerData profile of the given player; calls that omit a
 * category use the "DEFAULT" category.
 */
public class DefaultPityManager extends PityManager {

    @Override
    public void addPity(UUID player, double amount) {
        // Call to add with default category
        addPity(player, amount, "DEFAULT");
    }

    @Override
    public void addPity(UUID player, double amount, String category) {
        // Call add pity on PlayerData for given player and category
        Optional<PlayerData> playerData = MythicBukkit.inst().getPlayerManager().getProfile(player);
        // A player with no loaded profile is skipped silently, so pity added before the profile
        // exists is lost rather than queued.
        if (playerData.isEmpty()) {
            return;
        }
        playerData.get().addPity(amount, category);
    }

    @Override
    public void resetPity(UUID player) {
        // Call to reset with default category
        resetPity(player, "DEFAULT");
    }

    @Override
    public void resetPity(UUID player, String category) {
        // Call reset PlayerData for given player and category
        Optional<PlayerData> playerData = MythicBukkit.inst().getPlayerManager().getProfile(player);
        if (playerData.isEmpty()) {
            return;
        }
        playerData.get().resetPity(category);
    }

    @Override
    public void setPity(UUID player, double amount) {
        // Call to set with default category
        setPity(player, amount, "DEFAULT");
    }

    @Override
    public void setPity(UUID player, double amount, String category) {
        // Call set pity on PlayerData for given player, amount, and category
        Optional<PlayerData> playerData = MythicBukkit.inst().getPlayerManager().getProfile(player);
        // Setting pity for a player without a profile does nothing; no profile is created here.
        if (playerData.isEmpty()) {
            return;
        }
        playerData.get().setPity(amount, category);
    }

    @Override
    public void removePity(UUID player, double amount) {
        // Call to remove with default category
        removePity(player, amount, "DEFAULT");
    }

    @Override
    public void removePity(UUID player, double amount, String category) {
        // Call remove pity on PlayerData for given player, amount, and category
        Optional<PlayerData> playerData = MythicBukkit.inst().getPlayerManager().getProfile(player);
        if (playerData.isEmpty()) {
            return;
        }
        playerData.get().removePity(amount, category);
    }

    @Override
    public double getPity(UUID player) {
        // Call get with default category
        return getPity(player, "DEFAULT");
    }

    @Override
    public double getPity(UUID player, String category) {
        // Call get pity on PlayerData for given player and category
        Optional<PlayerData> playerData = MythicBukkit.inst().getPlayerManager().getProfile(player);
        // Returns 0.0 when no profile is found, so callers cannot tell a missing player from a
        // player with zero pity.
        return playerData.map(data -> data.getPity(category)).orElse(0.0);
    }
}
