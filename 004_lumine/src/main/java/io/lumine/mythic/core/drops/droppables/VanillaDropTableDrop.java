/*
 * Drops the contents of a vanilla loot table. The constructor resolves the table from the drop
 * variable once. get() builds a LootContext from the drop metadata, rolls the table and wraps each
 * resulting stack as a VanillaItemDrop.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IMultiDrop;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.LootBag;

import java.util.Collection;
import java.util.Random;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.LootTables;

public class VanillaDropTableDrop extends Drop implements IMultiDrop {

    @Getter private LootTable lootTable;

    public VanillaDropTableDrop(String line, MythicLineConfig config) {
        super(line, config);

        String item = this.getDropVar();
        // Bare names get the minecraft namespace and the key is lowercased, so Zombie becomes
        // minecraft:zombie before the registry lookup.
        if (!item.contains(":")) item = "minecraft:" + item;
        final LootTables lootTables = Registry.LOOT_TABLES.get(NamespacedKey.fromString(item.toLowerCase()));
        // An unknown table leaves lootTable null, and get() then returns an empty bag.
        if (lootTables == null) return;
        this.lootTable = lootTables.getLootTable();
    }
    
    @Override
    public LootBag get(DropMetadata meta) {
        LootBag loot = new LootBag(meta);

        if (lootTable == null) {
            return loot;
        }

        final AbstractLocation location;

        // The context location is taken from the caster, then the cause, then the trigger, and
        // otherwise is 0,0,0 in the first loaded world.
        if (meta.getCaster() != null) {
            location = meta.getCaster().getLocation();
        } else if (meta.getCause().isPresent()) {
            location = meta.getCause().get().getLocation();
        } else if (meta.getTrigger() != null) {
            location = meta.getTrigger().getLocation();
        } else {
            location = new AbstractLocation(Bukkit.getWorlds().get(0).getName(), 0, 0, 0);
        }

        final LootContext.Builder contextBuilder = new LootContext.Builder(BukkitAdapter.adapt(location));

        // The dropper becomes the looted entity of the context.
        if (meta.getDropper().isPresent()) {
            contextBuilder.lootedEntity(meta.getDropper().get().getEntity().getBukkitEntity());
        } else {
            contextBuilder.killer(null);
        }

        // A killer is set only when the cause is a HumanEntity; otherwise it is cleared.
        if (meta.getCause().isPresent()) {
            if (meta.getCause().get().getBukkitEntity() instanceof HumanEntity killer) {
                contextBuilder.killer(killer);
            } else {
                contextBuilder.killer(null);
            }
        } else {
            contextBuilder.killer(null);
        }

        // A new Random is created for each call to roll the table.
        final Collection<ItemStack> itemDrops = lootTable.populateLoot(new Random(), contextBuilder.build());
        for (ItemStack item : itemDrops) {
            loot.add(meta, new VanillaItemDrop(getLine(), getConfig(), BukkitAdapter.adapt(item)));
        }

        return loot;
    }
}
