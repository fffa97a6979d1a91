package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.api.drops.IMessagingDrop;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.VaultSupport;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.drops.Drop;

/**
 * Money through Vault. Without an economy plugin nothing is given.
 */
public class VaultDrop extends Drop implements IIntangibleDrop, IMessagingDrop {

    public VaultDrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    /**
     * The drop with a fixed amount.
     */
    public VaultDrop(String line, MythicLineConfig config, double amount) {
        super(line, config, amount);
    }

    // The support that the compatibility manager hooked; null when Vault is not present.
    private static VaultSupport getVault() {
        return MythicBukkit.inst().getCompatibility().getVault();
    }

    @Override
    public void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount) {
        // The support must be both hooked and enabled; it is looked up again on each call.
        if (getVault() != null && getVault().enabled) {
            getVault().giveMoney(player, amount);
        }
    }

    @Override
    public String getRewardMessage(DropMetadata metadata, double amount) {
        if (!ConfigExecutor.compatVaultShowMoneyMessage || getVault() == null || !getVault().enabled) {
            return null;
        }
        // %.2f uses the default locale, so 7.5 may read "7.50" or "7,50".
        return rewardMessage(metadata, ConfigExecutor.compatVaultMoneyMessageFormat, "You received <drops.money> money",
                "<drops.money>", String.format("%.2f", amount));
    }

    /**
     * The message format (the default text when it is empty) with the variable filled with the amount and the
     * drop's placeholders filled as a command drop's are.
     */
    static String rewardMessage(DropMetadata metadata, String format, String orElse, String variable, String amount) {
        // format must not be null; an empty one falls back to orElse. The variable is replaced
        // before the placeholders are filled.
        String message = (format.isEmpty() ? orElse : format).replace(variable, amount);
        // Filled from the metadata only; no player is passed.
        return PlaceholderString.of(message).get(metadata);
    }
}
