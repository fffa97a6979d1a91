// Stand-in for MythicDrops' API: com.tealcube.minecraft.bukkit.mythicdrops.api.MythicDrops, items generated from the
// tiers, each tier a list of items kept in memory (addTierItem, the stand-in's own, fills it).
package com.tealcube.minecraft.bukkit.mythicdrops.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.inventory.ItemStack;

public class MythicDrops {

    // Tier names are not case sensitive.
    private final Map<String, List<ItemStack>> tiers = new ConcurrentHashMap<>();

    public void addTierItem(String tier, ItemStack item) {
        tiers.computeIfAbsent(tier.toLowerCase(Locale.ROOT), t -> new CopyOnWriteArrayList<>()).add(item);
    }

    /** An item of a random tier; null when no tier is set up. */
    public ItemStack generateRandomItem() {
        List<String> names = new ArrayList<>(tiers.keySet());
        return names.isEmpty() ? null : generateItemFromTier(names.get(ThreadLocalRandom.current().nextInt(names.size())));
    }

    /** A random item of the tier; null when the tier is unknown. */
    public ItemStack generateItemFromTier(String tier) {
        List<ItemStack> items = tier == null ? null : tiers.get(tier.toLowerCase(Locale.ROOT));
        return items == null ? null : items.get(ThreadLocalRandom.current().nextInt(items.size())).clone();
    }
}
