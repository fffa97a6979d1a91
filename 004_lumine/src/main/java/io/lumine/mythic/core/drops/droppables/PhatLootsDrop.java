/*
 * Turns a PhatLoots loot table into a LootBag. The table is rolled getAmount() times through the
 * compatibility hook. The gathered items, experience and money are then wrapped as vanilla item,
 * experience and Vault drops.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IMultiDrop;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.LootBag;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class PhatLootsDrop extends Drop implements IMultiDrop {
    private String lootString;

    public PhatLootsDrop(String line, MythicLineConfig config) {
        super(line, config);

        // The table name comes from type or t and falls back to the drop's own variable.
        this.lootString = config.getString(new String[] { "type", "t" }, this.dropVar);
    }

    @Override
    public LootBag get(DropMetadata meta) {
        LootBag loot = new LootBag(meta);

        // Without the PhatLoots hook, the error is logged and the bag is returned empty.
        if (CompatibilityManager.PhatLoots == null) {
            MythicLogger.error("Phatloots isn't loaded!");
            return loot;
        }

        if (this.lootString == null || CompatibilityManager.PhatLoots == null) {
            return loot;
        }

        List<ItemStack> dropsList = new ArrayList<ItemStack>();
        int exp = 0;
        int money = 0;

        // Only successful rolls add anything, and the totals are summed, e.g. three rolls where
        // two give 5 XP yield one ExperienceDrop of 10.
        for (int i = 0; i < getAmount(); i++) {
            if (CompatibilityManager.PhatLoots.generateBundle(meta.getTrigger(), this.lootString)) {
                dropsList.addAll(CompatibilityManager.PhatLoots.getLootBundleItems());
                exp += CompatibilityManager.PhatLoots.getLootBundleXP();
                money += CompatibilityManager.PhatLoots.getLootBundleMoney();
            }
        }

        for (ItemStack item : dropsList) {
            // Each generated item becomes its own drop that shares this line and config.
            loot.add(meta, new VanillaItemDrop(getLine(), getConfig(), BukkitAdapter.adapt(item)));
        }

        // Zero totals add no experience or money drop.
        if (exp > 0) {
            loot.add(meta, new ExperienceDrop(getLine(), getConfig(), exp));
        }

        if (money > 0) {
            loot.add(meta, new VaultDrop(getLine(), getConfig(), money));
        }

        return loot;
    }

}
