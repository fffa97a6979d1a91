// Stand-in for the server API (org.bukkit.loot.LootTable): a table that rolls items for a context.
package org.bukkit.loot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public interface LootTable extends Keyed {

    Collection<ItemStack> populateLoot(Random random, LootContext context);

    void fillInventory(Inventory inventory, Random random, LootContext context);

    /** A table with no entries: the stand-in has no vanilla loot data. */
    final class Empty implements LootTable {
        private final NamespacedKey key;

        public Empty(NamespacedKey key) {
            this.key = key;
        }

        @Override
        public Collection<ItemStack> populateLoot(Random random, LootContext context) {
            return new ArrayList<>();
        }

        /**
         * Inventory left untouched here; the server's table puts rolled items in it.
         */
        @Override
        public void fillInventory(Inventory inventory, Random random, LootContext context) {
        }

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }
}
