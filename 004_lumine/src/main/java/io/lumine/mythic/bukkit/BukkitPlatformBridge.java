/*
 * Defines the hooks that Bukkit-side code uses to get item wrappers, item components and teleport
 * data. Item wrapping and teleport data have default implementations that build
 * ItemComponentBukkitItemStack and BukkitTeleportData directly. The consumable and
 * death-protection component factories have no default, so every implementation must supply both.
 */
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractTeleportData;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitTeleportData;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;
import io.lumine.mythic.core.items.MythicItem;

import org.bukkit.inventory.ItemStack;

public interface BukkitPlatformBridge {
	default BukkitItemStack wrapItem(ItemStack itemStack) {
		return new ItemComponentBukkitItemStack(itemStack);
	}

	/**
	 * Receives both the owning MythicItem and its MythicConfig, so implementations can read
	 * settings from either.
	 */
	AbstractItemConsumableComponent createItemConsumableComponent(MythicItem item, MythicConfig config);

	AbstractItemDeathProtectionComponent createItemDeathProtectionComponent(MythicItem item, MythicConfig config);

	default AbstractTeleportData createTeleportData(MythicLineConfig config) {
		return new BukkitTeleportData(config);
	}
}
