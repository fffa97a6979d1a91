/*
 * Wraps a Bukkit ItemStack behind the shared item-builder interface, where each fluent setter
 * mutates the wrapped stack and returns this for chaining. Most meta changes go through editMeta,
 * which fetches the meta, runs a consumer on it and writes it back, and does nothing when the
 * stack has no meta. The component appliers for banners, potions, spawners and trims read
 * configured values, resolved against an optional DropMetadata, pick legacy or registry APIs by
 * server version, and log bad entries rather than throw. Item identity such as type, version, UUID
 * and timestamp is kept in the persistent data container under ItemKeys, and isSimilar and equals
 * use the stored type before falling back to Bukkit's own similarity check. Setters whose
 * implementation depends on the server API are left abstract for subclasses.
 */
package io.lumine.mythic.bukkit.adapters;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.lumine.mythic.api.adapters.AbstractAttributeModifier;
import io.lumine.mythic.api.adapters.AbstractItemFlag;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrialSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrimComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.serialize.Base64Util;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.constants.ItemKeys;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.Patterns;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.awt.Color;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Banner;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.TrialSpawner;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.block.spawner.SpawnRule;
import org.bukkit.block.spawner.SpawnerEntry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntitySnapshot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base that holds the stack and the version-neutral logic; subclasses supply the setters
 * declared abstract here, such as name, lore, amount, enchantments and custom data.
 */
public abstract class BukkitItemStack implements AbstractItemStack {

	/**
	 * The one stack every method reads and writes; protected so subclasses can edit it directly,
	 * and replaced only by the constructors.
	 */
	protected ItemStack itemStack;

	/**
	 * Keeps the given stack by reference, so every edit made through this wrapper also shows in
	 * the caller's stack.
	 */
	protected BukkitItemStack(ItemStack itemStack) {
		this.itemStack = itemStack;
	}

	protected BukkitItemStack(Material material) {
		this.itemStack = new ItemStack(material);
	}

	public ItemStack getItemStack() {
		return itemStack;
	}

	public Material getType() {
		return itemStack.getType();
	}

	/**
	 * Changes the material of the wrapped stack in place and keeps the rest of the stack as it is.
	 */
	@Deprecated
	public BukkitItemStack type(Material material) {
		itemStack.setType(material);
		return this;
	}

	@Nullable
	public ItemMeta getItemMeta() {
		return itemStack.getItemMeta();
	}

	/**
	 * Bukkit hands out a copy of the meta, so the setItemMeta call after the consumer is what
	 * makes the edit stick; a stack with no meta, such as air, is returned untouched and the
	 * consumer never runs.
	 */
	public BukkitItemStack editMeta(Consumer<ItemMeta> consumer) {
		ItemMeta meta = itemStack.getItemMeta();

		if (meta == null) {
			return this;
		}

		consumer.accept(meta);
		this.itemStack.setItemMeta(meta);

		return this;
	}

	public <T extends ItemMeta> BukkitItemStack editMeta(Class<T> clazz, Consumer<T> consumer) {
		ItemMeta meta = itemStack.getItemMeta();
		// The meta must be an instance of clazz, so an interface such as SkullMeta matches its
		// implementation class. Otherwise the consumer is skipped without any error.
		if (meta != null && clazz.isInstance(meta)) {
			consumer.accept((T) meta);
			// The meta is written back only when the consumer ran, so a type mismatch leaves the
			// stack exactly as it was.
			this.itemStack.setItemMeta(meta);
		}
		return this;
	}

	@Override
	@Deprecated
	public @Nullable
	String getName() {
		// Only a plain TextComponent yields a string, and content() returns the root text without
		// its children; a translatable or other component name gives null.
		if (name() instanceof TextComponent text) {
			return text.content();
		}
		return null;
	}

	@Override
	public Component name() {
		return itemStack.displayName();
	}

	@Override
	public abstract BukkitItemStack setName(@Nullable String name);

	@Override
	public abstract BukkitItemStack name(Component name);

	/**
	 * Retrieves a collection of lore lines for the item.
	 * <p>
	 * This method is deprecated. We recommend all new integrations utilize {@link #lore()}.
	 *
	 * @return A collection of strings representing the lore lines.
	 */
	@Override
	@Deprecated
	public Collection<String> getLore() {
		// A null lore becomes an empty list; each non-text line maps to a null entry, so the
		// result has the same size and order as lore().
		return Optional.ofNullable(lore()).orElse(List.of())
				.stream()
				.map(line -> {
					if (line instanceof TextComponent text) {
						return text.content();
					}
					return null;
				})
				.collect(Collectors.toList());
	}

	/**
	 * Returns the lore for this item.
	 *
	 * @return The lore as a collection of Component objects.
	 */
	@Override
	public Collection<Component> lore() {
		return itemStack.lore();
	}

	/**
	 * Sets the lore for the item.
	 *
	 * @param lore The lore to set for the item, represented as a list of strings.
	 * @return The updated `BukkitItemStack` object.
	 */
	@Override
	public abstract BukkitItemStack setLore(List<String> lore);

	/**
	 * Sets the lore for this item.
	 *
	 * @param lore The list of components representing the lore of the item.
	 * @return The updated BukkitItemStack instance with the new lore applied.
	 */
	@Override
	public abstract BukkitItemStack lore(List<Component> lore);

	@Override
	public BukkitItemStack loreText(List<String> lore) {
		// Null lines are dropped and each other line is parsed by Text.parse, so a list of three
		// lines with one null gives two components, which are then handed to the subclass
		// lore(List<Component>).
		List<Component> componentList = Lists.newArrayList();
		for (String line : lore) {
			if (line == null) {
				continue;
			}
			componentList.add(Text.parse(line));
		}

		return this.lore(componentList);
	}

	/**
	 * Removes any lore on this item.
	 */
	@Override
	public BukkitItemStack clearLore() {
		// This removes the lore by setting it to null on the stack.
		this.itemStack.lore(null);
		return this;
	}

	@Override
	public int getAmount() {
		return this.itemStack.getAmount();
	}

	@Override
	public abstract BukkitItemStack amount(int amount);

	@Override
	@Deprecated
	public int getData() {
		return this.itemStack.getDurability();
	}

	@Override
	public abstract BukkitItemStack data(int data);

	@Override
	public abstract BukkitItemStack breakable(boolean unbreakable);

	@Override
	public abstract BukkitItemStack hideAll();

	@Override
	public BukkitItemStack flags(AbstractItemFlag... flags) {
		// The varargs form only converts its array to a list and delegates to the collection
		// overload, so both forms behave the same.
		return this.flags(Arrays.stream(flags).toList());
	}

	@Override
	public abstract BukkitItemStack flags(Collection<AbstractItemFlag> flags);

	@Override
	public abstract BukkitItemStack repairCost(int repairCost);

	@Override
	public int getMaxStackSize() {
		// This is the material's default stack size, not any override set through maxStackSize.
		return this.getType().getMaxStackSize();
	}

	@Override
	public abstract BukkitItemStack maxStackSize(int maxStack);

	@Override
	public BukkitItemStack unstackable() {
		// Unstackable is expressed as a maximum stack size of one, through the subclass
		// maxStackSize.
		return this.maxStackSize(1);
	}

	@Override
	public int getModelData() {
		// Returns 0 when the stack has no meta or no custom model data, so an explicit model data
		// of 0 reads the same as none.
		return Optional.ofNullable(getItemMeta()).filter(ItemMeta::hasCustomModelData).map(ItemMeta::getCustomModelData).orElse(0);
	}

	@Override
	public abstract BukkitItemStack modelData(final int data);

	@Override
	public abstract BukkitItemStack addAttributeModifier(final AbstractAttributeModifier modifier);

	@Override
	public BukkitItemStack skullOwner(String username) {
		// The UUID is derived from the username string by DashedUUIDs, then the two-argument form
		// builds the profile.
		return this.skullOwner(username, DashedUUIDs.getUUIDFromString(username));
	}

	@Override
	public BukkitItemStack skullOwner(String username, UUID uniqueId) {
		// Only skull meta receives the profile; any other meta is written back unchanged.
		return this.editMeta(meta -> {
			if (meta instanceof SkullMeta skullMeta) {
				var profile = org.bukkit.Bukkit.createProfileExact(uniqueId, username);
				skullMeta.setPlayerProfile(profile);
			}
		});
	}

	@Override
	public BukkitItemStack skullTexture(String skinTexture) {
		try {
			var decoded = Base64Util.decodeString(skinTexture);
			GsonProvider.parser();
			JsonObject obj = JsonParser.parseString(decoded).getAsJsonObject();
			JsonObject textures = obj.getAsJsonObject("textures");
			JsonObject skin = textures.getAsJsonObject("SKIN");

			String skinUrl = skin.get("url").getAsString();
			return this.skullTexture(URI.create(skinUrl));
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return this;
	}

	@Override
	public BukkitItemStack skullTexture(URI url) {
		return this.editMeta(meta -> {
			if (meta instanceof SkullMeta skullMeta) {
				if (ServerVersion.isPaper()) {
					var profile = org.bukkit.Bukkit.createProfileExact(DashedUUIDs.getUUIDFromString(url.toString()), null);
					try {
						var textures = profile.getTextures();
						textures.setSkin(url.toURL());
						profile.setTextures(textures);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}

					skullMeta.setPlayerProfile(profile);
				} else {
					var profile = org.bukkit.Bukkit.createPlayerProfile(DashedUUIDs.getUUIDFromString(url.toString()), null);
					try {
						var textures = profile.getTextures();
						textures.setSkin(url.toURL());
						profile.setTextures(textures);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}

					skullMeta.setOwnerProfile(profile);
				}
			}
		});
	}

	@Override
	public BukkitItemStack skullTextureId(String id) {
		// Builds the full texture URL by appending the id to the fixed texture host path, then
		// applies it like any other texture URI.
		return this.skullTexture(URI.create("https://textures.minecraft.net/texture/" + id));
	}

	@Override
	public abstract BukkitItemStack enchant(Enchantment enchantment, int level);

	@Override
	public abstract BukkitItemStack removeEnchant(Enchantment enchantment);

	@Override
	public abstract BukkitItemStack enchantmentGlow(boolean glow);

	@Override
	public abstract BukkitItemStack durability(int durability);

	@Override
	public abstract BukkitItemStack maxDurability(int max);

	@Override
	public abstract BukkitItemStack canPlaceOn(Collection<Material> materials);

	@Override
	public abstract BukkitItemStack canBreak(Collection<Material> materials);

	@Override
	public abstract BukkitItemStack potionEffect(PotionEffectType type, int duration, int amplifier);

	@Override
	public abstract BukkitItemStack color(int r, int g, int b);

	@Override
	public BukkitItemStack color(Chroma color) {
		return this.color(color.red(), color.green(), color.blue());
	}

	@Override
	public BukkitItemStack color(String color) {
		// Local var initialization
		int r, g, b;

		// Determine if r,g,b color -or- hex color -or- name color
		if (color.startsWith("#")) {
			Color parsedColor = Color.decode(color);
			r = parsedColor.getRed();
			g = parsedColor.getGreen();
			b = parsedColor.getBlue();
		} else if (StringUtils.countMatches(color, ",") == 2) {
			String[] components = color.split(",");
			r = Integer.parseInt(components[0]);
			g = Integer.parseInt(components[1]);
			b = Integer.parseInt(components[2]);
		} else { // Then must be a named color
			org.bukkit.Color bukkitColor = org.bukkit.DyeColor.valueOf(color.toUpperCase()).getColor();
			r = bukkitColor.getRed();
			g = bukkitColor.getGreen();
			b = bukkitColor.getBlue();
		}

		// Apply color
		return this.color(r, g, b);
	}

	@Override
	public AbstractItemStack applyBannerComponent(final @Nullable DropMetadata dropMetadata, final AbstractItemBannerComponent bannerComponent) {
		final Collection<String> configuredPatterns = Optional.ofNullable(bannerComponent.getBannerLayers()).orElse(List.of());
		// Each logged parse error ends with the configured line that failed, so the bad entry can
		// be found in config.
		String parseError = "A BannerLayers entry is configured incorrectly. Format is 'COLOR PATTERN'. Line=";

		return this.editMeta(meta -> {
			if (meta instanceof BannerMeta bannerMeta) {
				if (bannerComponent.getColor() != null) {
					try {
						// The color value is resolved against the drop metadata, which may be
						// null, then converted to a DyeColor.
						DyeColor baseColor = bannerComponent.getColor().get(dropMetadata).toBukkitDyeColor();
						// Before 1.21 the base is set through the compatibility handler with the
						// legacy id BASE; from 1.21 on it is added as a pattern layer using the
						// registry's base pattern.
						if (ServerVersion.isBefore(MinecraftVersions.v1_21)) {
							MythicBukkit.inst().getVolatileCodeHandler().getCompatibilityHandler().setLegacyBannerPattern(bannerMeta, baseColor, "BASE");
						} else {
							final @Nullable PatternType patternType = resolveBannerPatternType("base");
							if (patternType == null) {
								MythicLogger.error("Could not resolve minecraft:base banner pattern.");
							} else {
								bannerMeta.addPattern(new Pattern(baseColor, patternType));
							}
						}
					} catch (Exception ex) {
						// Any exception in the base color step, including an unknown color name,
						// ends here and the layers below are still processed.
						MythicLogger.error("A banner color is configured incorrectly, must use a color from the Bukkit DyeColor ENUM.");
					}
				}

				for (final String bannerLayerConfig : configuredPatterns) {
					final Optional<AbstractItemBannerComponent.BannerPatternEntry> parsedPattern = AbstractItemBannerComponent.parsePatternEntry(bannerLayerConfig);
					if (parsedPattern.isEmpty()) {
						MythicLogger.error(parseError + bannerLayerConfig);
						continue;
					}

					final AbstractItemBannerComponent.BannerPatternEntry bannerPattern = parsedPattern.get();
					try {
						if (ServerVersion.isBefore(MinecraftVersions.v1_21)) {
							// Legacy servers take the pattern id without its namespace, so it is
							// stripped by toLegacyBannerPatternId first.
							MythicBukkit.inst().getVolatileCodeHandler().getCompatibilityHandler().setLegacyBannerPattern(bannerMeta, bannerPattern.color(), toLegacyBannerPatternId(bannerPattern.patternId()));
						} else {
							final @Nullable PatternType patternType = resolveBannerPatternType(bannerPattern.patternId());
							if (patternType == null) {
								MythicLogger.error("Unknown banner pattern '{0}' configured in line '{1}'.", bannerPattern.patternId(), bannerLayerConfig);
								continue;
							}

							bannerMeta.addPattern(new Pattern(bannerPattern.color(), patternType));
						}
					} catch (Exception ex) {
						MythicLogger.error(parseError + bannerLayerConfig);
					}
				}
			} else if (meta instanceof BlockStateMeta blockStateMeta) {
				BlockState blockState = blockStateMeta.getBlockState();
				if (blockState instanceof Banner banner) {
					if (bannerComponent.getColor() != null) {
						DyeColor baseColor = bannerComponent.getColor().get(dropMetadata).toBukkitDyeColor();
						banner.setBaseColor(baseColor);
					}

					for (final String bannerLayerConfig : configuredPatterns) {
						final Optional<AbstractItemBannerComponent.BannerPatternEntry> parsedPattern = AbstractItemBannerComponent.parsePatternEntry(bannerLayerConfig);
						if (parsedPattern.isEmpty()) {
							MythicLogger.error(parseError + bannerLayerConfig);
							continue;
						}

						final AbstractItemBannerComponent.BannerPatternEntry bannerPattern = parsedPattern.get();
						try {
							if (ServerVersion.isBefore(MinecraftVersions.v1_21)) {
								MythicBukkit.inst().getVolatileCodeHandler().getCompatibilityHandler().setLegacyBannerPattern(banner, bannerPattern.color(), toLegacyBannerPatternId(bannerPattern.patternId()));
							} else {
								final @Nullable PatternType patternType = resolveBannerPatternType(bannerPattern.patternId());
								if (patternType == null) {
									MythicLogger.error("Unknown banner pattern '{0}' configured in line '{1}'.", bannerPattern.patternId(), bannerLayerConfig);
									continue;
								}

								banner.addPattern(new Pattern(bannerPattern.color(), patternType));
							}
						} catch (Exception ex) {
							MythicLogger.error(parseError + bannerLayerConfig);
						}
					}
					// The edited banner state has to be stored back with setBlockState, or its
					// changes would not reach the item meta.
					blockStateMeta.setBlockState(banner);
				}
			}
		});
	}

	@Nullable
	private PatternType resolveBannerPatternType(final String patternId) {
		final @Nullable NamespacedKey namespacedKey = NamespacedKey.fromString(AbstractItemBannerComponent.normalizePatternId(patternId));
		if (namespacedKey == null) {
			return null;
		}

		return Registry.BANNER_PATTERN.get(namespacedKey);
	}

	/**
	 * Strips the namespace so that a normalized "minecraft:cross" becomes "cross"; an id with no
	 * colon is returned as normalized, and splitting with a limit of two keeps any later colons in
	 * the path part.
	 */
	private String toLegacyBannerPatternId(final String patternId) {
		final String normalized = AbstractItemBannerComponent.normalizePatternId(patternId);
		final String[] namespacedSplit = normalized.split(":", 2);
		if (namespacedSplit.length < 2) {
			return normalized;
		}

		return namespacedSplit[1];
	}

	@Override
	public AbstractItemStack applyPotionComponent(final @Nullable DropMetadata dropMetadata, final AbstractItemPotionComponent potionData) {
		return this.editMeta(meta -> {
			if (meta instanceof PotionMeta potionMeta) {
				if (potionData.getPotionColor() != null) {
					try {
						potionMeta.setColor(potionData.getPotionColor().get(dropMetadata).toBukkitColor());
					} catch (Exception ex) {
						MythicLogger.error("Potion color is configured incorrectly");
					}
				}

				if (potionData.getEffects() != null) {
					potionMeta.clearCustomEffects();
					for (BukkitPotionEffect effect : potionData.getEffects()) {
						potionMeta.addCustomEffect(effect.getEffect(), false);
					}
				}
			}
		});
	}

	@Override
	public AbstractItemStack applyMobSpawnerComponent(AbstractItemSpawnerComponent spawnerData) {
		return this.editMeta(meta -> {
			if (meta instanceof BlockStateMeta blockStateMeta) {
				BlockState blockState = blockStateMeta.getBlockState();
				if (blockState instanceof CreatureSpawner creatureSpawner) {
					if (spawnerData.getDelay() != null) {
						creatureSpawner.setDelay(spawnerData.getDelay());
					}
					if (spawnerData.getMinSpawnDelay() != null) {
						creatureSpawner.setMinSpawnDelay(spawnerData.getMinSpawnDelay());
					}
					if (spawnerData.getMaxSpawnDelay() != null) {
						creatureSpawner.setMaxSpawnDelay(spawnerData.getMaxSpawnDelay());
					}
					if (spawnerData.getMaxNearbyEntities() != null) {
						creatureSpawner.setMaxNearbyEntities(spawnerData.getMaxNearbyEntities());
					}
					if (spawnerData.getSpawnRange() != null) {
						creatureSpawner.setSpawnRange(spawnerData.getSpawnRange());
					}
					if (spawnerData.getSpawnCount() != null) {
						creatureSpawner.setSpawnCount(spawnerData.getSpawnCount());
					}
					if (spawnerData.getRequiredPlayerRange() != null) {
						creatureSpawner.setRequiredPlayerRange(spawnerData.getRequiredPlayerRange());
					}
					Collection<SpawnerEntry> potentialSpawns = Lists.newArrayList();
					for (AbstractItemSpawnerComponent.PotentialSpawns potentialSpawn : spawnerData.getPotentialSpawns()) {
						String type = potentialSpawn.getType();
						final Optional<MythicMob> maybeMob = MythicBukkit.inst().getMobManager().getMythicMob(type);
						if (maybeMob.isEmpty()) {
							continue;
						}
						final MythicMob mm = maybeMob.get();
						EntitySnapshot entitySnapshot = BukkitAdapter.getEntitySnapshot(mm);
						int spawnWeight = potentialSpawn.getWeight();
						// The light bounds become a SpawnRule, in the order min block light, max
						// block light, min sky light, max sky light.
						SpawnRule spawnRule = new SpawnRule(potentialSpawn.getMinBlockLight(), potentialSpawn.getMaxBlockLight(), potentialSpawn.getMinSkyLight(), potentialSpawn.getMaxSkyLight());
						SpawnerEntry spawnerEntry = new SpawnerEntry(entitySnapshot, spawnWeight, spawnRule);
						potentialSpawns.add(spawnerEntry);
					}
					creatureSpawner.setPotentialSpawns(potentialSpawns);
				}
				// The state is stored back for any block-state meta, so edits made to a creature
				// spawner are kept on the item.
				blockStateMeta.setBlockState(blockState);
			}
		});
	}

	/**
	 * Apply Trial Spawner properties to the item stack.
	 */
	@Override
	public AbstractItemStack applyTrialSpawnerComponent(AbstractItemTrialSpawnerComponent spawnerData) {
		// The block state is read and stored back with no trial spawner property changed.
		return this.editMeta(meta -> {
			if (meta instanceof BlockStateMeta blockStateMeta) {
				final BlockState blockState = blockStateMeta.getBlockState();
				if (blockState instanceof TrialSpawner spawner) {
					// No trial spawner properties are applied yet
				}
				blockStateMeta.setBlockState(blockState);
			}
		});
	}

	/**
	 * Sets the properties of the armor trim in the item stack.
	 *
	 * @param dropMetadata The metadata associated with the drop.
	 * @param trimComponent The trim component containing the trim properties.
	 * @return The modified item stack.
	 */
	@Override
	public AbstractItemStack applyTrimComponent(final @Nullable DropMetadata dropMetadata, final AbstractItemTrimComponent trimComponent) {
		// Armor trims need 1.20 or later, so older servers return the stack unchanged without
		// touching its meta.
		if (ServerVersion.isBefore(MinecraftVersions.v1_20)) {
			return this; // Armor trims not available before 1.20
		}

		return this.editMeta(meta -> {
			// Both values are lower-cased and given the minecraft namespace when they have none,
			// so "Gold" becomes "minecraft:gold" before the registry lookup.
			String material = trimComponent.getTrimMaterial().get(dropMetadata).toLowerCase(Locale.ROOT);
			String pattern = trimComponent.getTrimPattern().get(dropMetadata).toLowerCase(Locale.ROOT);

			// Handles if user doesn't specify namespace
			if (!material.contains(":")) {
				material = "minecraft:" + material;
			}
			if (!pattern.contains(":")) {
				pattern = "minecraft:" + pattern;
			}

			final NamespacedKey materialKey = NamespacedKey.fromString(material);
			final NamespacedKey patternKey = NamespacedKey.fromString(pattern);
			final TrimMaterial trimMaterial = Registry.TRIM_MATERIAL.get(materialKey);
			final TrimPattern trimPattern = Registry.TRIM_PATTERN.get(patternKey);

			// An unknown material or pattern is logged and the consumer returns early, so the meta
			// is written back unchanged. The lookups run before the armor check, so errors are
			// logged for non-armor items as well.
			if (trimMaterial == null) {
				MythicLogger.error("Trim Material {0} not found", materialKey.toString());
				return;
			}
			if (trimPattern == null) {
				MythicLogger.error("Trim Pattern {0} not found", patternKey.toString());
				return;
			}

			if (meta instanceof ArmorMeta armorMeta) {
				final ArmorTrim trim = new ArmorTrim(trimMaterial, trimPattern);
				armorMeta.setTrim(trim);
			}
		});
	}

	@Override
	public abstract BukkitItemStack customData(String key, Tag tag);

	@Override
	public abstract BukkitItemStack customData(CompoundTag tag);

	@Override
	public AbstractItemStack mythicItemType(String itemType) {
		// The type is stored as a string under ItemKeys.TYPE; getMythicItemType reads it back and
		// isSimilar compares it.
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.TYPE, PersistentDataType.STRING, itemType));
	}

	@Override
	public Optional<String> getMythicItemType() {
		// Empty when the stack has no meta or the key is absent; every getItemMeta call fetches
		// the meta afresh.
		if (getItemMeta() != null && getItemMeta().getPersistentDataContainer().has(ItemKeys.TYPE, PersistentDataType.STRING)) {
			return Optional.of(getItemMeta().getPersistentDataContainer().get(ItemKeys.TYPE, PersistentDataType.STRING));
		} else {
			return Optional.empty();
		}
	}

	@Override
	public AbstractItemStack mythicItemVersion(final int itemVersion) {
		// The version is stored as an integer under its own key, separate from the item type.
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.VERSION, PersistentDataType.INTEGER, itemVersion));
	}

	@Override
	public Optional<Integer> getMythicItemVersion() {
		// Like getMythicItemType, this checks for null meta first.
		if (getItemMeta() != null && getItemMeta().getPersistentDataContainer().has(ItemKeys.VERSION, PersistentDataType.INTEGER)) {
			return Optional.of(getItemMeta().getPersistentDataContainer().get(ItemKeys.VERSION, PersistentDataType.INTEGER));
		} else {
			return Optional.empty();
		}
	}

	@Override
	public BukkitItemStack preventEnchanting() {
		// Each prevent flag is a marker byte of 1 under its own key, and the four methods below
		// differ only in that key.
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.PREVENT_ENCHANTING, PersistentDataType.BYTE, (byte) 1));
	}

	@Override
	public BukkitItemStack preventRepairingWith() {
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.PREVENT_REPAIRING_WITH, PersistentDataType.BYTE, (byte) 1));
	}

	@Override
	public BukkitItemStack preventCraftingWith() {
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.PREVENT_CRAFTING_WITH, PersistentDataType.BYTE, (byte) 1));
	}

	@Override
	public BukkitItemStack preventSmithingWith() {
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.PREVENT_SMITHING_WITH, PersistentDataType.BYTE, (byte) 1));
	}

	@Override
	public BukkitItemStack UUID(java.util.UUID uuid) {
		// The UUID is stored as its string form, and getUUID parses it back.
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.UUID, PersistentDataType.STRING, uuid.toString()));
	}

	@Override
	public java.util.UUID getUUID() {
		// Returns null when no UUID is stored; a stored string that is not a valid UUID makes
		// fromString throw.
		String ret = this.getItemMeta().getPersistentDataContainer().get(ItemKeys.UUID, PersistentDataType.STRING);
		if (ret == null) return null;
		return java.util.UUID.fromString(ret);
	}

	@Override
	public BukkitItemStack timestamp(long timestamp) {
		return this.editMeta(meta -> meta.getPersistentDataContainer().set(ItemKeys.TIMESTAMP, PersistentDataType.LONG, timestamp));
	}

	@Override
	public long getTimestamp() {
		// Returns 0 when no timestamp is stored, so a stored 0 reads the same as none.
		Long ret = this.getItemMeta().getPersistentDataContainer().get(ItemKeys.TIMESTAMP, PersistentDataType.LONG);
		if (ret == null) return 0;
		return ret;
	}

	@Override
	public abstract BukkitItemStack itemModel(NamespacedKey itemModel);

	/**
	 * Checks if this BukkitItemStack is similar to another AbstractItemStack.
	 *
	 * @param other The other AbstractItemStack to compare with.
	 * @return True if the BukkitItemStack is similar to the other AbstractItemStack, false otherwise.
	 */
	@Override
	public boolean isSimilar(AbstractItemStack other) {
		// Checks run in order and the first match wins: the same stored mythic type returns true
		// whatever else differs; then, when getMMOItems() is present, a matching
		// MMOITEMS_ITEM_TYPE or MMOITEMS_ITEM_ID in the custom data; last, Bukkit's isSimilar,
		// which ignores stack size. A stack that is not a BukkitItemStack is never similar.
		if (other instanceof BukkitItemStack bukkit) {
			final ItemStack otherBukkit = bukkit.itemStack;

			Optional<String> maybeType = this.getMythicItemType();
			Optional<String> maybeOtherType = other.getMythicItemType();
			if (maybeType.isPresent() && maybeOtherType.isPresent() && Objects.equals(maybeType.get(), maybeOtherType.get())) {
				return true;
			}

			// Handle MMO special cases
			if (MythicBukkit.inst().getCompatibility().getMMOItems().isPresent()) {
				final CompoundTag data = this.getCustomData();
				final CompoundTag otherData = other.getCustomData();
				if (data.getString("MMOITEMS_ITEM_TYPE") != null && Objects.equals(data.getString("MMOITEMS_ITEM_TYPE"), otherData.getString("MMOITEMS_ITEM_TYPE"))) {
					return true;
				}

				if (data.getString("MMOITEMS_ITEM_ID") != null && Objects.equals(data.getString("MMOITEMS_ITEM_ID"), otherData.getString("MMOITEMS_ITEM_ID"))) {
					return true;
				}
			}
			return this.itemStack.isSimilar(otherBukkit);
		}

		return false;
	}

	public boolean isSimilar(ItemStack other) {
		return this.itemStack.isSimilar(other);
	}

	public static Collection<AbstractItemStack> getMatches(String regex) {
		Collection<AbstractItemStack> bukkitItemStacks = new HashSet<>();
		// The prefix check ignores case; when the integration is present, the whole string is
		// passed to createItem as one item name and no matching is done.
		if (regex.toLowerCase().startsWith("mmoitems.") && MythicBukkit.inst().getCompatibility().getMMOItems().isPresent()) {
			bukkitItemStacks.add(MythicBukkit.inst().getBootstrap().createItem(regex));
		} else {
			// Otherwise every item name is matched against the converted pattern, and every
			// material name against the upper-cased pattern, so one call can return both custom
			// items and vanilla materials.
			for (String itemNames : MythicBukkit.inst().getItemManager().getItemNames()) {
				if (itemNames.matches(Patterns.toRegex(regex))) {
					bukkitItemStacks.add(MythicBukkit.inst().getBootstrap().createItem(itemNames));
				}
			}
			for (Material mats : Material.values()) {
				if (mats.toString().matches(Patterns.toRegex(regex.toUpperCase()))) {
					bukkitItemStacks.add(BukkitAdapter.adapt(mats));
				}
			}
		}
		// The HashSet uses equals and hashCode, so stacks that are similar and share material and
		// model data collapse into one entry.
		return bukkitItemStacks;
	}

	@Override
	public int hashCode() {
		Material material = this.itemStack.getType();
		int cmd;
		if (this.itemStack.hasItemMeta() && itemStack.getItemMeta().hasCustomModelData()) {
			cmd = this.itemStack.getItemMeta().getCustomModelData();
		} else {
			cmd = 0;
		}
		return Objects.hash(material, cmd);
	}

	@Override
	public boolean equals(Object object) {
		// Equality is delegated to isSimilar, so it follows the same order of checks; any object
		// that is not an AbstractItemStack is never equal.
		if (object instanceof AbstractItemStack abstractItemStack) {
			return isSimilar(abstractItemStack);
		}
		return false;
	}
}
