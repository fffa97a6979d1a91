// Stand-in for Vault's API: net.milkbowl.vault.economy.Economy, the economy service that an economy plugin
// registers with the server's services manager.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Vault's interface declares many more methods.
 */
public interface Economy {

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
