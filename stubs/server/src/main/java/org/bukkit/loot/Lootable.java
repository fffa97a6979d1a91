// Stand-in for the server API (org.bukkit.loot.Lootable): something filled from a loot table when opened.
package org.bukkit.loot;

public interface Lootable {

    void setLootTable(LootTable table);

    LootTable getLootTable();

    default void setLootTable(LootTable table, long seed) {
        // Seed is ignored here; the server keeps it for rolling.
        setLootTable(table);
    }

    default boolean hasLootTable() {
        return getLootTable() != null;
    }

    default void clearLootTable() {
        setLootTable(null);
    }
}
