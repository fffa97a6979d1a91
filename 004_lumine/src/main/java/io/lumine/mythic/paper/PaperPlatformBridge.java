/*
 * Supplies Paper-specific implementations to the Bukkit layer: item wrappers, consumable and
 * death-protection item components, and teleport data built from a skill line's config. Each
 * factory method builds a new object per call and holds no state beyond the plugin and bootstrap
 * references taken at construction.
 */
package io.lumine.mythic.paper;

import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitBootstrap;
import io.lumine.mythic.bukkit.BukkitPlatformBridge;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.paper.adapters.item.ItemComponentPaperItemStack;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemConsumableComponent;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemDeathProtectionComponent;

import org.bukkit.inventory.ItemStack;

public class PaperPlatformBridge implements BukkitPlatformBridge {
    private final MythicBukkit plugin;
    private final BukkitBootstrap bootstrap;

    public PaperPlatformBridge(BukkitBootstrap bootstrap) {
        // The plugin is read from the bootstrap, so the bootstrap must already hold it when this
        // bridge is created.
        this.plugin = bootstrap.getPlugin();
        this.bootstrap = bootstrap;
    }

    @Override
    public BukkitItemStack wrapItem(ItemStack itemStack) {
        // Servers at 1.21.3 or later get the Paper item-component wrapper; older servers fall back
        // to the Bukkit one.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
            return new ItemComponentPaperItemStack(itemStack);
        }
        return new ItemComponentBukkitItemStack(itemStack);
    }

    @Override
    public AbstractItemConsumableComponent createItemConsumableComponent(MythicItem mythicItem, MythicConfig config) {
        return new PaperItemConsumableComponent(mythicItem, config);
    }

    @Override
    public AbstractItemDeathProtectionComponent createItemDeathProtectionComponent(MythicItem mythicItem, MythicConfig config) {
        return new PaperItemDeathProtectionComponent(mythicItem, config);
    }

    @Override
    public AbstractTeleportData createTeleportData(MythicLineConfig config) {
        // Each call parses the line config anew into a teleport cause and flags.
        return new PaperTeleportData(config);
    }
}
