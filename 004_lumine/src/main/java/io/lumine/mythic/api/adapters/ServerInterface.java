/*
 * Abstracts the server platform for the rest of the code. It lists worlds, players and entities
 * and resolves names and UUIDs to worlds, players, entities, biomes and blocks. It also builds
 * locations, boss bars, items, enchantments, potion effects, fireworks, item matchers and item
 * component configurations, and dispatches commands. The one-argument getItemMatcher overloads are
 * defaults that forward to the two-argument forms, so implementations only supply the full forms.
 */
package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.entities.MythicEntityType;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface ServerInterface {

	void initialize();
	
	
	List<AbstractWorld> getWorlds();


	void dispatchCommand(String command);


	AbstractBlockMatcher getBlockMatcher(String name);
	AbstractBlockMatcher getBlockMatcher(Collection<String> name);


	List<AbstractPlayer> getOnlinePlayers();


	int getOnlinePlayerCount();


	AbstractLocation newLocation(AbstractWorld world, double x, double y, double z);


	AbstractWorld getWorld(String name);


	/**
	 * Takes Object rather than String, so the implementation decides which kinds of biome value it
	 * accepts.
	 */
	boolean isValidBiome(Object name);


	AbstractBossBar createBossBar(String message, AbstractBossBar.BarColor color, AbstractBossBar.BarStyle style);


	AbstractItemStack createItem(String material);


	/**
	 * Forwards with a null key, so implementations of the two-argument form must accept null
	 * there.
	 */
	default AbstractItemMatcher getItemMatcher(MythicLineConfig config) {
		return getItemMatcher(config, null);
	};

	AbstractItemMatcher getItemMatcher(MythicLineConfig config, String key);


	/**
	 * Forwards with caching off, and the collection overload below does the same.
	 */
	default AbstractItemMatcher getItemMatcher(String materialName) {
		return getItemMatcher(materialName, false);
	};

	AbstractItemMatcher getItemMatcher(String materialName, boolean cache);


	default AbstractItemMatcher getItemMatcher(Collection<String> materials) {
		return getItemMatcher(materials, false);
	};

	AbstractItemMatcher getItemMatcher(Collection<String> materials, boolean cache);


	AbstractEnchantment createEnchantment(String enchantment);


	AbstractPotionEffect createPotionEffect(String type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon);


	AbstractPlayer getPlayer(UUID uuid);


	AbstractPlayer getPlayer(String name);


    MythicEntityType getMythicEntityType(EntityType type);


	AbstractEntity getEntity(UUID uniqueId);


	Collection<AbstractEntity> getEntities(AbstractWorld world);


	Collection<AbstractEntity> getLivingEntities(AbstractWorld world);

	Collection<AbstractPlayer> getPlayers(AbstractWorld world);


	Collection<AbstractEntity> getEntities(Collection<UUID> uuids);


	AbstractWorld getWorld(UUID uuid);


	void handleMobDespawnEvent(ActiveMob activeMob);


	MythicEntityType getMythicEntityType(Entity entity);


	/**
	 * Same as the earlier newLocation overload but adds yaw and pitch for orientation.
	 */
	AbstractLocation newLocation(AbstractWorld world, double x, double y, double z, float yaw, float pitch);


	/**
	 * Colours use java.awt.Color, and the shape is passed as a String for the implementation to
	 * interpret.
	 */
	AbstractFirework createFirework(String shape, int power, Collection<Color> colors, Collection<Color> fadeColors, boolean flicker, boolean trail);


	AbstractBiome getBiome(String name);


	AbstractBiome getBiome(AbstractLocation location);


	Collection<AbstractBiome> getBiomes(String name);


	AbstractBlock getBlock(String s);


	AbstractBlock getBlock(AbstractLocation l);

	/**
	 * Builds a consumable configuration from an item and its config, of the type
	 * AbstractItemStack.applyConsumableComponent accepts; the death-protection factory below pairs
	 * with applyDeathProtectionComponent the same way.
	 */
	AbstractItemConsumableComponent createItemConsumableComponent(MythicItem item, MythicConfig config);

	AbstractItemDeathProtectionComponent createItemDeathProtectionComponent(MythicItem item, MythicConfig config);

	AbstractTeleportData createTeleportData(MythicLineConfig config);
}
