// Stand-in for the server API (org.bukkit.loot.LootTables): the vanilla loot tables by key. The stand-in
// holds no vanilla loot data, so each table rolls nothing.
package org.bukkit.loot;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum LootTables implements Keyed {
    ZOMBIE("entities/zombie"),
    SKELETON("entities/skeleton"),
    CREEPER("entities/creeper"),
    SPIDER("entities/spider"),
    CAVE_SPIDER("entities/cave_spider"),
    ENDERMAN("entities/enderman"),
    WITCH("entities/witch"),
    BLAZE("entities/blaze"),
    GHAST("entities/ghast"),
    PIG("entities/pig"),
    COW("entities/cow"),
    CHICKEN("entities/chicken"),
    SHEEP("entities/sheep"),
    SLIME("entities/slime"),
    MAGMA_CUBE("entities/magma_cube"),
    WITHER_SKELETON("entities/wither_skeleton"),
    PIGLIN("entities/piglin"),
    HUSK("entities/husk"),
    STRAY("entities/stray"),
    DROWNED("entities/drowned"),
    GUARDIAN("entities/guardian"),
    ELDER_GUARDIAN("entities/elder_guardian"),
    EVOKER("entities/evoker"),
    VINDICATOR("entities/vindicator"),
    PILLAGER("entities/pillager"),
    RAVAGER("entities/ravager"),
    SHULKER("entities/shulker"),
    PHANTOM("entities/phantom"),
    RABBIT("entities/rabbit"),
    SQUID("entities/squid"),
    IRON_GOLEM("entities/iron_golem"),
    SNOW_GOLEM("entities/snow_golem"),
    VILLAGER("entities/villager"),
    SIMPLE_DUNGEON("chests/simple_dungeon"),
    ABANDONED_MINESHAFT("chests/abandoned_mineshaft"),
    DESERT_PYRAMID("chests/desert_pyramid"),
    JUNGLE_TEMPLE("chests/jungle_temple"),
    STRONGHOLD_CORRIDOR("chests/stronghold_corridor"),
    END_CITY_TREASURE("chests/end_city_treasure"),
    BURIED_TREASURE("chests/buried_treasure"),
    SHIPWRECK_TREASURE("chests/shipwreck_treasure"),
    BASTION_TREASURE("chests/bastion_treasure"),
    VILLAGE_WEAPONSMITH("chests/village_weaponsmith");

    private final NamespacedKey key;
    private final LootTable table;

    LootTables(String location) {
        this.key = NamespacedKey.minecraft(location);
        // Each constant holds one table made here that never asks the server, whereas Bukkit's
        // getLootTable looks the key up on the server at each call.
        this.table = new LootTable.Empty(this.key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public LootTable getLootTable() {
        return table;
    }
}
