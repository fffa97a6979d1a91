/*
 * Supplies the item component factories for plain Spigot, where both factory methods return null
 * instead of building a consumable or death protection component.
 */
package io.lumine.mythic.spigot;

import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.BukkitBootstrap;
import io.lumine.mythic.bukkit.BukkitPlatformBridge;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.items.MythicItem;

/**
 * Spigot implementation of BukkitPlatformBridge
 * This platform does not support most components
 */
public class SpigotPlatformBridge implements BukkitPlatformBridge {

    private final MythicBukkit plugin;
    private final BukkitBootstrap bootstrap;

    public SpigotPlatformBridge(BukkitBootstrap bootstrap) {
        // Both the plugin and the bootstrap it was taken from are kept for the bridge's lifetime.
        this.plugin  = bootstrap.getPlugin();
        this.bootstrap = bootstrap;
    }

    @Override
    public AbstractItemConsumableComponent createItemConsumableComponent(MythicItem mythicItem, MythicConfig config) {
        // Callers get null here, so consumable settings in an item config produce no component on
        // this platform.
        return null;
    }

    @Override
    public AbstractItemDeathProtectionComponent createItemDeathProtectionComponent(MythicItem mythicItem, MythicConfig config) {
        // Likewise returns null, so death protection settings are not turned into a component.
        return null;
    }
}
