/*
 * Fills a loot bag from the MythicDrops integration, fetching one stack per loop pass while the
 * counter is below getAmount(): tier loot when dropVar is set, random loot otherwise. Each stack
 * is wrapped as a VanillaItemDrop that shares this drop's line and config. With no integration
 * loaded, the bag is returned empty.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IMultiDrop;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.LootBag;

import org.bukkit.inventory.ItemStack;

/**
 * If MythicDrops is installed on the server, this will grab random loot from MythicDrops.
 */
public class MythicDropsDrop extends Drop implements IMultiDrop {

    public MythicDropsDrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    @Override
    public LootBag get(DropMetadata meta) {
        final LootBag loot = new LootBag(meta);
        if (CompatibilityManager.MythicDrops != null) {
            for (int i = 0; i < getAmount(); i++) {
                ItemStack md;
                if (this.dropVar != null) {
                    md = CompatibilityManager.MythicDrops.getTierLoot(this.dropVar);
                } else {
                    md = CompatibilityManager.MythicDrops.getLoot();
                }

                // Null results are skipped, so the bag can hold fewer items than getAmount().
                if (md != null) loot.add(meta, new VanillaItemDrop(this.getLine(), this.getConfig(), BukkitAdapter.adapt(md)));
            }
        }
        return loot;
    }
}
