/*
 * Supplies Paper-specific implementations of the platform bridge, choosing by the running server
 * version. Item wrapping uses the Paper component-backed wrapper from 1.21.3 and the Bukkit one
 * before that. The consumable and death-protection factories log an item-config error and return
 * null below 1.21.2. Teleport data is always built as PaperTeleportData. The constructor takes the
 * plugin from the bootstrap and keeps both.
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
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.paper.adapters.item.ItemComponentPaperItemStack;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemConsumableComponent;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemDeathProtectionComponent;

import org.bukkit.inventory.ItemStack;

/**
 * Paper implementation of {@link BukkitPlatformBridge}:
 * <ul>
 *   <li>{@code wrapItem(org.bukkit.inventory.ItemStack)} — returns
 *       {@link ItemComponentPaperItemStack} on {@code MC >= 1.21.3} and
 *       {@link ItemComponentBukkitItemStack} otherwise.</li>
 *   <li>{@link #createItemConsumableComponent} — builds a
 *       {@link PaperItemConsumableComponent} (requires {@code >= 1.21.2}).</li>
 *   <li>{@link #createItemDeathProtectionComponent} — builds a
 *       {@link PaperItemDeathProtectionComponent} (requires {@code >= 1.21.2}).</li>
 *   <li>{@link #createTeleportData} — builds a {@link PaperTeleportData}.</li>
 * </ul>
 */
public class PaperPlatformBridge implements BukkitPlatformBridge {

    /**
     * Both fields are set once in the constructor from the same bootstrap.
     */
    private final MythicBukkit plugin;
    private final BukkitBootstrap bootstrap;

    public PaperPlatformBridge(BukkitBootstrap bootstrap) {
        this.plugin = bootstrap.getPlugin();
        this.bootstrap = bootstrap;
    }

    @Override
    public BukkitItemStack wrapItem(ItemStack itemStack) {
        // On 1.21.3 or 1.21.4 the Paper wrapper is returned; on 1.21.1 the Bukkit wrapper is
        // returned.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
            return new ItemComponentPaperItemStack(itemStack);
        }
        return new ItemComponentBukkitItemStack(itemStack);
    }

    @Override
    public AbstractItemConsumableComponent createItemConsumableComponent(MythicItem mythicItem,
                                                               MythicConfig config) {
        // This threshold is one version below wrapItem's, so on 1.21.2 the component is built
        // while wrapItem still returns the Bukkit wrapper.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_2)) {
            MythicLogger.errorItemConfig(mythicItem, config, "Consumable component requires Minecraft 1.21.2+");
            // Callers receive null on older servers and must handle the missing component; the
            // error is logged against the item and its config.
            return null;
        }
        return new PaperItemConsumableComponent(mythicItem, config);
    }

    @Override
    public AbstractItemDeathProtectionComponent createItemDeathProtectionComponent(
            MythicItem mythicItem, MythicConfig config) {
        // Same 1.21.2 gate and null result as the consumable factory.
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_2)) {
            MythicLogger.errorItemConfig(mythicItem, config, "DeathProtection component requires Minecraft 1.21.2+");
            return null;
        }
        return new PaperItemDeathProtectionComponent(mythicItem, config);
    }
    @Override
    public AbstractTeleportData createTeleportData(MythicLineConfig config) {
        // No version check here, unlike the component factories.
        return new PaperTeleportData(config);
    }
}
