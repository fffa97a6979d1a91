package io.lumine.mythic.api.mobs;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;

import org.bukkit.inventory.ItemStack;

/**
 * Makes spawn eggs of Mythic mobs and reads them back.
 */
public interface EggManager {

    BukkitItemStack createMythicEgg(MythicMob type);

    MythicMob getMythicMobFromEgg(ItemStack eggItem);

    /**
     * Prefer the ItemStack form; this older form looks the mob up by a name string.
     */
    @Deprecated
    MythicMob getMythicMobFromEgg(String eggName);
}
