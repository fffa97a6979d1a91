package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.api.drops.IMessagingDrop;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.VaultSupport;
import io.lumine.mythic.core.drops.Drop;

/**
 * Money through Vault. Without an economy plugin nothing is given.
 */
public class VaultDrop extends Drop implements IIntangibleDrop, IMessagingDrop {

    public VaultDrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    public VaultDrop(String line, MythicLineConfig config, double amount) {
        super(line, config, amount);
    }

    // The support that the compatibility manager hooked; null when Vault is not present.
    private static VaultSupport getVault() {
        return MythicBukkit.inst().getCompatibility().getVault();
    }

    @Override
    public void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount) {
        if (getVault() != null && getVault().enabled) {
            getVault().giveMoney(player, amount);
        }
    }

    @Override
    public String getRewardMessage(DropMetadata metadata, double amount) {
        if (getVault() == null || !getVault().enabled) {
            return null;
        }
        return "You received " + String.format("%.2f", amount) + " money";
    }
}
