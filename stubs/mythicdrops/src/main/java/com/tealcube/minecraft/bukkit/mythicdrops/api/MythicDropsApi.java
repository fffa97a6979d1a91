// Stand-in for MythicDrops' API: com.tealcube.minecraft.bukkit.mythicdrops.api.MythicDropsApi, the static entry point
// to the item generation (its tiers kept in memory).
package com.tealcube.minecraft.bukkit.mythicdrops.api;

public final class MythicDropsApi {

    private static final MythicDrops mythicDrops = new MythicDrops();

    private MythicDropsApi() {
    }

    public static MythicDrops getMythicDrops() {
        return mythicDrops;
    }
}
