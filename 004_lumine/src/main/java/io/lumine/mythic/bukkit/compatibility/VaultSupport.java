/*
 * Deposits, withdraws and checks money through the Vault economy service. The service is looked up
 * by a sync task 20 ticks after construction. Until then economy is null, and every method does
 * nothing or returns false.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.utils.Schedulers;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault 经济系统支持类
 */
public class VaultSupport {

    /**
     * Set true only when a registration exists and its provider is non-null.
     */
    public boolean enabled = false;
    public Economy economy;

    public VaultSupport() {
        // 延迟 20 tick 后获取经济服务
        Schedulers.sync().runLater(this::setup, 20);
    }

    private void setup() {
        RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            this.economy = economyProvider.getProvider();
            this.enabled = this.economy != null;
        }
    }

    public void giveMoney(Player player, double amount) {
        if (this.economy != null) {
            economy.depositPlayer(player, amount);
        }
    }

    public void giveMoney(AbstractPlayer player, double amount) {
        // Entities that are not Bukkit players are ignored rather than paid.
        if (player.getBukkitEntity() instanceof Player bukkitPlayer) {
            giveMoney(bukkitPlayer, amount);
        }
    }

    public void takeMoney(AbstractPlayer player, double amount) {
        if (this.economy != null) {
            if (player.getBukkitEntity() instanceof Player bukkitPlayer) {
                economy.withdrawPlayer(bukkitPlayer, amount);
            }
        }
    }

    public boolean hasMoney(AbstractPlayer player, double amount) {
        // Returns false for a missing economy or a non-Player entity before Vault is asked.
        return this.economy != null
                && player.getBukkitEntity() instanceof Player bukkitPlayer
                && economy.has(bukkitPlayer, amount);
    }
}
