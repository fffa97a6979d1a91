package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.logging.MythicLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Bridge to PhatLoots for the PhatLoots droppable. generateBundle rolls a loot table and keeps the
 * result, which the getters then read. PhatLoots is reached by reflection, so there is no
 * compile-time dependency; created by the CompatibilityManager only when PhatLoots is enabled.
 */
public class PhatLootsSupport {

    private static final String API_CLASS = "com.codisimus.plugins.phatloots.PhatLootsAPI";

    private final Method getPhatLoot;

    /**
     * These hold the result of the last generateBundle call only. Read them after a true return
     * and before the next roll.
     */
    private List<ItemStack> lootBundleItems = new ArrayList<>();
    private int lootBundleXP = 0;
    private int lootBundleMoney = 0;

    public PhatLootsSupport() {
        try {
            // getPhatLoot is static, which is why generateBundle invokes it with a null receiver.
            this.getPhatLoot = Class.forName(API_CLASS).getMethod("getPhatLoot", String.class);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Unable to hook into PhatLoots; check the PhatLoots version", ex);
        }
    }

    /**
     * Rolls the named loot table for the trigger; true when a bundle was generated.
     */
    public boolean generateBundle(AbstractEntity trigger, String lootTable) {
        // Reset first, so a missing table or an empty roll never leaves the previous bundle's loot
        // to be read.
        this.lootBundleItems = new ArrayList<>();
        this.lootBundleXP = 0;
        this.lootBundleMoney = 0;
        try {
            Object phatLoot = getPhatLoot.invoke(null, lootTable);
            if (phatLoot == null) {
                MythicLogger.errorCompatibility("PhatLoots", "Loot table '" + lootTable + "' not found");
                return false;
            }
            Object bundle = phatLoot.getClass().getMethod("rollForLoot").invoke(phatLoot);
            if (bundle == null) return false;

            Object items = bundle.getClass().getMethod("getItemList").invoke(bundle);
            // A non-collection result leaves the item list empty, and entries that are not
            // ItemStacks are skipped.
            if (items instanceof Collection<?> collection) {
                for (Object item : collection) {
                    if (item instanceof ItemStack stack) this.lootBundleItems.add(stack);
                }
            }
            // intValue truncates toward zero, so money of 12.75 is read as 12.
            this.lootBundleXP = ((Number) bundle.getClass().getMethod("getExp").invoke(bundle)).intValue();
            this.lootBundleMoney = ((Number) bundle.getClass().getMethod("getMoney").invoke(bundle)).intValue();
            return true;
        } catch (ReflectiveOperationException | ClassCastException ex) {
            MythicLogger.errorCompatibility("PhatLoots", "Failed to roll loot table '" + lootTable + "': " + ex.getMessage());
            return false;
        }
    }

    public List<ItemStack> getLootBundleItems() {
        // Returns the live list rather than a copy.
        return lootBundleItems;
    }

    public int getLootBundleXP() {
        return lootBundleXP;
    }

    public int getLootBundleMoney() {
        return lootBundleMoney;
    }
}
