/*
 * Wraps a Bukkit ItemStack and writes configured item settings onto it as Paper data components.
 * Setters and apply methods change the wrapped itemStack in place and return this wrapper, so
 * calls can be chained; clone and copy instead wrap a cloned stack. Most apply methods follow the
 * same path: check ServerVersion against a MinecraftVersions constant, read each nullable config
 * value, set only the non-null ones on a Paper builder, and store the result with setData. On
 * older servers some methods hand off to the parent class and others do nothing. In several
 * methods, names from config are lowercased, given the minecraft namespace when none is present
 * and looked up in a Bukkit Registry, with failures reported through MythicLogger.
 */
package io.lumine.mythic.paper.adapters.item;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBreakSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBucketEntityDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEnchantableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemInstrumentComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemJukeboxPlayableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemKineticWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemLodestoneTrackerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemNoteBlockSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemOminousBottleAmplifierComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPiercingWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotDecorationsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseRemainderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWeaponComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitPotionEffect;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemConsumableComponent;
import io.lumine.mythic.paper.adapters.item.components.consumable.PaperItemDeathProtectionComponent;
import io.papermc.paper.block.BlockPredicate;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.AttackRange;
import io.papermc.paper.datacomponent.item.BannerPatternLayers;
import io.papermc.paper.datacomponent.item.BlocksAttacks;
import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.DeathProtection;
import io.papermc.paper.datacomponent.item.Enchantable;
import io.papermc.paper.datacomponent.item.FoodProperties;
import io.papermc.paper.datacomponent.item.ItemAdventurePredicate;
import io.papermc.paper.datacomponent.item.JukeboxPlayable;
import io.papermc.paper.datacomponent.item.KineticWeapon;
import io.papermc.paper.datacomponent.item.LodestoneTracker;
import io.papermc.paper.datacomponent.item.OminousBottleAmplifier;
import io.papermc.paper.datacomponent.item.PiercingWeapon;
import io.papermc.paper.datacomponent.item.PotDecorations;
import io.papermc.paper.datacomponent.item.PotionContents;
import io.papermc.paper.datacomponent.item.Repairable;
import io.papermc.paper.datacomponent.item.UseRemainder;
import io.papermc.paper.datacomponent.item.Weapon;
import io.papermc.paper.datacomponent.item.blocksattacks.DamageReduction;
import io.papermc.paper.datacomponent.item.blocksattacks.ItemDamageFunction;
import io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.set.RegistryKeySet;
import io.papermc.paper.registry.set.RegistrySet;
import io.papermc.paper.registry.tag.Tag;
import io.papermc.paper.registry.tag.TagKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.JukeboxSong;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.MusicInstrument;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.BlockType;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.damage.DamageType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ItemType;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Declares no fields of its own; every method reads or writes the itemStack inherited from the
 * parent class.
 */
public class ItemComponentPaperItemStack extends ItemComponentBukkitItemStack {
	public ItemComponentPaperItemStack(final ItemStack itemStack) {
		super(itemStack);
	}

	@Override
	public BukkitItemStack clone() {
		// Clones the underlying stack before wrapping, so changes made through the returned
		// wrapper do not reach this wrapper's stack.
		return new ItemComponentPaperItemStack(this.itemStack.clone());
	}

	@Override
	public ItemComponentPaperItemStack editMeta(final Consumer<ItemMeta> block) {
		// getItemMeta hands back a copy, so edits made by block only take effect once the meta is
		// stored again with setItemMeta below.
		ItemMeta meta = this.itemStack.getItemMeta();

		if (meta == null) {
			// A stack without meta gets a fresh one from the item factory for its material.
			meta = Bukkit.getItemFactory().getItemMeta(this.itemStack.getType());
		}

		// If the factory also yields null, block is never run and the stack is left unchanged.
		if (meta == null) {
			return this;
		}

		block.accept(meta);
		this.itemStack.setItemMeta(meta);
		return this;
	}

	@Override
	public int getDurability() {
		// A null meta gives 0. Damageable meta is read first, then the raw DAMAGE component, and a
		// stack with neither reports 0; for example an untouched item with no damage data returns
		// 0 rather than failing.
		return Optional.ofNullable(this.getItemMeta()).map((meta) -> {
			if (meta instanceof Damageable damageable) {
				return damageable.getDamage();
			} else {
				if (this.itemStack.hasData(DataComponentTypes.DAMAGE)) {
					return this.itemStack.getData(DataComponentTypes.DAMAGE);
				} else {
					return 0;
				}
			}
		}).orElse(0);
	}

	@Override
	public ItemComponentBukkitItemStack durability(final int durability) {
		final ItemMeta meta = this.itemStack.getItemMeta();
		// Damageable meta has to be written back through setItemMeta because it is a copy.
		if (meta instanceof Damageable damageable) {
			damageable.setDamage(durability);
			this.itemStack.setItemMeta(meta);
		} else {
			// getDurability reads this DAMAGE component back when the meta is not Damageable.
			this.itemStack.setData(DataComponentTypes.DAMAGE, durability);
		}
		return this;

	}

	@Override
	public int getMaxDurability() {
		// Three-step fallback: an explicit max damage on Damageable meta (hasMaxDamage ensures
		// only a set value is taken), then the MAX_DAMAGE component, then the material default.
		if (this.itemStack.hasItemMeta() && this.itemStack.getItemMeta() instanceof Damageable damageable && damageable.hasMaxDamage()) {
			return damageable.getMaxDamage();
		} else {
			if (this.itemStack.hasData(DataComponentTypes.MAX_DAMAGE)) {
				return this.itemStack.getData(DataComponentTypes.MAX_DAMAGE);
			}

			// Reached when neither override exists, e.g. a plain stack reports its material's
			// standard durability.
			return this.itemStack.getType().getMaxDurability();
		}
	}

	@Override
	public int getRepairCost() {
		// A REPAIR_COST component wins; without one the parent class supplies the value.
		if (this.itemStack.hasData(DataComponentTypes.REPAIR_COST)) {
			return this.itemStack.getData(DataComponentTypes.REPAIR_COST);
		}

		return super.getRepairCost();
	}

	@Override
	public ItemComponentBukkitItemStack maxDurability(final int durability) {
		final ItemMeta meta = this.itemStack.getItemMeta();
		if (meta instanceof Damageable damageable) {
			damageable.setMaxDamage(durability);
			this.itemStack.setItemMeta(meta);
		} else {
			// Non-Damageable metas get the MAX_DAMAGE component instead, which getMaxDurability
			// reads as its second fallback.
			this.itemStack.setData(DataComponentTypes.MAX_DAMAGE, durability);
		}
		return this;
	}

	@Override
	public ItemComponentPaperItemStack repairCost(final int repairCost) {
		// Older servers take the parent's path; from v1_20_5 on the REPAIR_COST component is set
		// directly.
		if (!ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
			super.repairCost(repairCost);
			return this;
		}
		this.itemStack.setData(DataComponentTypes.REPAIR_COST, repairCost);
		return this;
	}

	@Override
	public ItemComponentPaperItemStack enchantmentGlow(final boolean glow) {
		// From v1_20_5 the glint override component forces the glint on or off regardless of
		// enchantments; older servers use the parent's path.
		if (!ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
			super.enchantmentGlow(glow);
			return this;
		}
		this.itemStack.setData(DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE, glow);
		return this;
	}

	@Override
	public ItemComponentPaperItemStack canPlaceOn(final Collection<Material> materials) {
		// Materials become block types collected into a set, so duplicates collapse; the single
		// predicate built from them replaces the whole CAN_PLACE_ON component rather than adding
		// to it.
		final Set<BlockType> blockTypes = materials.stream().map(mat -> mat.asBlockType()).collect(Collectors.toSet());
		final RegistryKeySet<BlockType> registrySet = RegistrySet.keySetFromValues(RegistryKey.BLOCK, blockTypes);
		final ItemAdventurePredicate predicate = ItemAdventurePredicate.itemAdventurePredicate().addPredicate(BlockPredicate.predicate().blocks(registrySet).build()).build();
		this.itemStack.setData(DataComponentTypes.CAN_PLACE_ON, predicate);
		return this;

	}

	@Override
	public ItemComponentPaperItemStack canBreak(final Collection<Material> materials) {
		// Same conversion as canPlaceOn, stored under CAN_BREAK; an empty collection still writes
		// a predicate built from an empty block set.
		final Set<BlockType> blockTypes = materials.stream().map(mat -> mat.asBlockType()).collect(Collectors.toSet());
		final RegistryKeySet<BlockType> registrySet = RegistrySet.keySetFromValues(RegistryKey.BLOCK, blockTypes);
		final ItemAdventurePredicate predicate = ItemAdventurePredicate.itemAdventurePredicate().addPredicate(BlockPredicate.predicate().blocks(registrySet).build()).build();
		this.itemStack.setData(DataComponentTypes.CAN_BREAK, predicate);
		return this;

	}

	@Override
	public AbstractItemStack applyBannerComponent(DropMetadata dropMetadata, AbstractItemBannerComponent bannerComponent) {
		// Servers before v1_21_3 are handed to the parent class.
		if(ServerVersion.isBefore(MinecraftVersions.v1_21_3)) {
			return super.applyBannerComponent(dropMetadata, bannerComponent);
		}

		// A null layer list is treated as empty, so only the base color can then apply.
		Collection<String> configuredPatterns = Optional.ofNullable(bannerComponent.getBannerLayers()).orElse(List.of());

		final String parseError = "A BannerLayers entry is configured incorrectly. Format is 'COLOR PATTERN'. Line=";

		BannerPatternLayers.Builder builder = BannerPatternLayers.bannerPatternLayers();
		// Tracks whether any layer reached the builder; BANNER_PATTERNS is written only then, so a
		// config where every line fails leaves existing patterns on the stack untouched.
		boolean hasPatterns = false;

		// Shields take the base color as their BASE_COLOR component; other items get it as a base
		// pattern layer added before the configured lines, so it lies underneath them.
		if(bannerComponent.getColor() != null) {
			try {
				DyeColor baseColor = bannerComponent.getColor().get(dropMetadata).toBukkitDyeColor();
				if(itemStack.getType() == Material.SHIELD) {
					this.itemStack.setData(DataComponentTypes.BASE_COLOR, baseColor);
				} else {
					PatternType patternType = resolveBannerPatternType("base");
					if(patternType == null) {
						MythicLogger.error("Could not resolve minecraft:base banner pattern.");
					} else {
						builder.add(new Pattern(baseColor, patternType));
						hasPatterns = true;
					}
				}
			} catch (Exception ex) {
				// Any exception from reading or converting the color is only logged, and the
				// configured layers are still processed.
				MythicLogger.error("A banner color is configured incorrectly, must use a color from the Bukkit DyeColor ENUM.");
			}
		}

		for(String configuredPattern : configuredPatterns) {
			// Each line is parsed as COLOR PATTERN; lines that fail to parse or name an unknown
			// pattern are logged and skipped, so the remaining lines still apply.
			Optional<AbstractItemBannerComponent.BannerPatternEntry> parsedPattern = AbstractItemBannerComponent.parsePatternEntry(configuredPattern);
			if(parsedPattern.isEmpty()) {
				MythicLogger.error(parseError + configuredPattern);
				continue;
			}
			AbstractItemBannerComponent.BannerPatternEntry bannerPattern = parsedPattern.get();
			PatternType patternType = resolveBannerPatternType(bannerPattern.patternId());

			if(patternType == null) {
				MythicLogger.error("Unknown banner pattern '{0}' configured in line '{1}'.", bannerPattern.patternId(), configuredPattern);
				continue;
			}

			builder.add(new Pattern(bannerPattern.color(), patternType));
			hasPatterns = true;
		}

		if(hasPatterns) {
			this.itemStack.setData(DataComponentTypes.BANNER_PATTERNS, builder.build());
		}

		return this;

	}

	@Override
	public ItemComponentPaperItemStack applyFoodComponent(AbstractItemFoodComponent foodData) {
		final FoodProperties.Builder foodBuilder;
		// Starting from the existing FOOD component keeps fields the config leaves null. For
		// example an item with nutrition 4 and a config setting only saturation 2.0 ends with
		// nutrition 4 and saturation 2.0.
		if(this.itemStack.hasData(DataComponentTypes.FOOD)) {
			foodBuilder = this.itemStack.getData(DataComponentTypes.FOOD).toBuilder();
		}else {
			foodBuilder = FoodProperties.food();
		}

		if(foodData.getCanAlwaysEat() != null) {
			foodBuilder.canAlwaysEat(foodData.getCanAlwaysEat());
		}

		if(foodData.getNutrition() != null) {
			foodBuilder.nutrition(foodData.getNutrition());
		}

		if(foodData.getSaturation() != null) {
			foodBuilder.saturation(foodData.getSaturation());
		}

		this.itemStack.setData(DataComponentTypes.FOOD, foodBuilder.build());

		return this;
	}

	@Override
	public ItemComponentPaperItemStack applyConsumableComponent(AbstractItemConsumableComponent component) {
		// The cast means callers must pass a PaperItemConsumableComponent; any other subtype
		// throws ClassCastException here.
		PaperItemConsumableComponent consumableData = (PaperItemConsumableComponent) component;
		final Consumable.Builder consumableBuilder;
		// As with food, an existing CONSUMABLE component is the starting point, so unset fields
		// keep their current values.
		if(this.itemStack.hasData(DataComponentTypes.CONSUMABLE)) {
			consumableBuilder = this.itemStack.getData(DataComponentTypes.CONSUMABLE).toBuilder();
		}else {
			consumableBuilder = Consumable.consumable();
		}

		if(consumableData.getConsumeSeconds() != null) {
			consumableBuilder.consumeSeconds(consumableData.getConsumeSeconds());
		}

		if(consumableData.getHasConsumeParticles() != null) {
			consumableBuilder.hasConsumeParticles(consumableData.getHasConsumeParticles());
		}

		if(consumableData.getAnimation() != null) {
			try {
				// valueOf needs the exact enum constant name; a bad name has its stack trace
				// printed and is skipped while the other fields still apply.
				ItemUseAnimation animation = ItemUseAnimation.valueOf(consumableData.getAnimation());
				consumableBuilder.animation(animation);
			} catch(Throwable ex) {
				ex.printStackTrace();
			}
		}

		if(consumableData.getSound() != null) {
			consumableBuilder.sound(Key.key(consumableData.getSound()));
		}
		// addEffects appends to the effects the builder already carries from an existing
		// component.
		if(consumableData.getConsumeEffects() != null) {
			consumableBuilder.addEffects(consumableData.getConsumeEffects());
		}

		this.itemStack.setData(DataComponentTypes.CONSUMABLE, consumableBuilder.build());

		return this;
	}

	@Override
	public ItemComponentPaperItemStack applyPotionComponent(DropMetadata dropMetadata, AbstractItemPotionComponent potionData) {
		// Unlike food and consumable, this starts from an empty builder, so POTION_CONTENTS ends
		// up holding only what this config supplies.
		final PotionContents.Builder potionComponent = PotionContents.potionContents();

		if(potionData.getCustomName() != null)
			potionComponent.customName(potionData.getCustomName().get(dropMetadata));

		if(potionData.getPotionColor() != null) {
			potionComponent.customColor(potionData.getPotionColor().get(dropMetadata).toBukkitColor());
		}

		for(BukkitPotionEffect effect : potionData.getEffects()) {
			potionComponent.addCustomEffect(effect.getEffect());
		}

		this.itemStack.setData(DataComponentTypes.POTION_CONTENTS, potionComponent);
		return this;
	}

	@Override
	public ItemComponentPaperItemStack copy() {
		// Same as clone: a new wrapper over a cloned stack.
		return new ItemComponentPaperItemStack(this.itemStack.clone());
	}

	@Override
	public AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent abstractItemTooltipComponent) {
		// Below v1_21_3 nothing is changed; a null style also leaves the stack as it is.
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
			String tooltipStyle = abstractItemTooltipComponent.getTooltipStyle();
			if (tooltipStyle == null) {
				return this;
			}

			Key tooltipKey;
			// Bare names get a namespace chosen below; e.g. gold becomes minecraft:gold unless the
			// generated-tooltip check recognises it, while pack:gold is used exactly as given.
			if (!tooltipStyle.contains(":")) {
				// If no namespace is provided, check if it might be a Crucible generated tooltip
				if (MythicBukkit.inst().getCompatibility().getCrucible().isPresent() &&
					MythicBukkit.inst().getCompatibility().getCrucible().get().isGeneratedTooltip(tooltipStyle)) {
					tooltipKey = Key.key("mythic", tooltipStyle);
				} else {
					tooltipKey = Key.key("minecraft", tooltipStyle);
				}
			} else {
				tooltipKey = Key.key(tooltipStyle);
			}

			this.itemStack.setData(DataComponentTypes.TOOLTIP_STYLE, tooltipKey);
		}
		return this;
	}

	@Override
	public AbstractItemStack applyBlocksAttacksComponent(DropMetadata dropMetadata, AbstractItemBlocksAttacksComponent componentConfig) {
		// Only from v1_21_8; a fresh builder is used, so any earlier BLOCKS_ATTACKS component is
		// replaced, not merged.
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_8)) {
			final BlocksAttacks.Builder componentBuilder = BlocksAttacks.blocksAttacks();

			if (componentConfig.getBlockDelaySeconds() != null) {
				componentBuilder.blockDelaySeconds(componentConfig.getBlockDelaySeconds());
			}

			if (componentConfig.getDisableCooldownScale() != null) {
				componentBuilder.disableCooldownScale(componentConfig.getDisableCooldownScale());
			}

			if (componentConfig.getDamageReductions() != null && !componentConfig.getDamageReductions().isEmpty()) {
				for (AbstractItemBlocksAttacksComponent.DamageReduction reduction : componentConfig.getDamageReductions()) {
					DamageReduction.Builder reductionBuilder = DamageReduction.damageReduction();
					AbstractItemBlocksAttacksComponent.DamageTypeSelector selector = reduction.getType();
					RegistryKeySet<DamageType> typeSet = null;
					// A missing selector or one marked all covers every entry in the damage type
					// registry.
					if (selector == null || selector.isAll()) {
						typeSet = RegistrySet.keySetFromValues(RegistryKey.DAMAGE_TYPE, Registry.DAMAGE_TYPE);
					} else if (selector.getSingle() != null) {
						// A single name is lowercased and given the minecraft namespace when it
						// has none, e.g. IN_FIRE becomes minecraft:in_fire; an unknown name leaves
						// typeSet null.
						String typeKey = selector.getSingle().toLowerCase(Locale.ROOT);
						if (!typeKey.contains(":")) {
							typeKey = "minecraft:" + typeKey;
						}
						NamespacedKey key = NamespacedKey.fromString(typeKey);
		                DamageType damageType = key != null ? Registry.DAMAGE_TYPE.get(key) : null;
						if (damageType != null) {
							typeSet = RegistrySet.keySetFromValues(RegistryKey.DAMAGE_TYPE, List.of(damageType));
						}
					} else if (selector.getMany() != null && !selector.getMany().isEmpty()) {
						// Names that fail to parse or are not registered are dropped silently;
						// only when none survive is the reduction rejected below.
						List<DamageType> damageTypes = selector.getMany().stream()
								.map(entry -> {
									String typeKey = entry.toLowerCase(Locale.ROOT);
									if (!typeKey.contains(":")) {
										typeKey = "minecraft:" + typeKey;
									}
									return NamespacedKey.fromString(typeKey);
								})
								.filter(Objects::nonNull)
								.map(Registry.DAMAGE_TYPE::get)
								.filter(Objects::nonNull)
								.toList();
						if (!damageTypes.isEmpty()) {
							typeSet = RegistrySet.keySetFromValues(RegistryKey.DAMAGE_TYPE, damageTypes);
						}
					}

					// A reduction whose types cannot be resolved is logged and skipped, while the
					// other reductions and fields are still built.
					if (typeSet == null) {
						MythicLogger.error("BlocksAttacks component has an invalid DamageReduction.Type: {0}", selector);
						continue;
					}

					reductionBuilder.type(typeSet);
					reductionBuilder.base(reduction.getBase());
					reductionBuilder.factor(reduction.getFactor());
					reductionBuilder.horizontalBlockingAngle(reduction.getHorizontalBlockingAngle());

					componentBuilder.addDamageReduction(reductionBuilder.build());
				}
			}

			// Each item damage field is set only when present; absent ones keep the builder
			// defaults.
			if (componentConfig.getItemDamage() != null) {
				AbstractItemBlocksAttacksComponent.ItemDamage itemDamageConfig = componentConfig.getItemDamage();
				ItemDamageFunction.Builder itemDamageBuilder = ItemDamageFunction.itemDamageFunction();
				if (itemDamageConfig.getThreshold() != null) {
					itemDamageBuilder.threshold(itemDamageConfig.getThreshold());
				}
				if (itemDamageConfig.getBase() != null) {
					itemDamageBuilder.base(itemDamageConfig.getBase());
				}
				if (itemDamageConfig.getFactor() != null) {
					itemDamageBuilder.factor(itemDamageConfig.getFactor());
				}
				componentBuilder.itemDamage(itemDamageBuilder.build());
			}

			// Sound keys that Key.key rejects are logged and left off, and the component is still
			// written without them.
			if (componentConfig.getHitBlockSound() != null) {
				try {
					componentBuilder.blockSound(Key.key(componentConfig.getHitBlockSound().toString()));
				} catch (IllegalArgumentException e) {
					MythicLogger.error("BlocksAttacks component has an invalid HitBlockSound: {0}", componentConfig.getHitBlockSound());
				}
			}

			if (componentConfig.getDisabledSound() != null) {
				try {
					componentBuilder.disableSound(Key.key(componentConfig.getDisabledSound().toString()));
				} catch (IllegalArgumentException e) {
					MythicLogger.error("BlocksAttacks component has an invalid DisabledSound: {0}", componentConfig.getDisabledSound());
				}
			}

			if (componentConfig.getBypassedBy() != null) {
				try {
					// The tag name is not lowercased here; Key.key places a bare name in the
					// minecraft namespace, and a rejected key is logged and left off.
					componentBuilder.bypassedBy(TagKey.create(RegistryKey.DAMAGE_TYPE, Key.key(componentConfig.getBypassedBy())));
				} catch (IllegalArgumentException e) {
					MythicLogger.error("BlocksAttacks component has an invalid BypassedBy tag: {0}", componentConfig.getBypassedBy());
				}
			}

			this.itemStack.setData(DataComponentTypes.BLOCKS_ATTACKS, componentBuilder.build());
		}
		return this;
	}

	@Override
	public AbstractItemStack applyGliderComponent(DropMetadata dropMetadata, AbstractItemGliderComponent abstractItemGliderComponent) {
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
			// GLIDER is a marker component with no value; only its presence is set.
			this.itemStack.setData(DataComponentTypes.GLIDER);
		}
		return this;
	}

	@Override
	public AbstractItemStack applyRepairableComponent(DropMetadata dropMetadata, AbstractItemRepairableComponent abstractItemRepairableComponent) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {

			// Null or empty lists leave the stack untouched without logging.
			if(abstractItemRepairableComponent.getItemTypes() == null || abstractItemRepairableComponent.getItemTypes().isEmpty()) {
				return this;
			}

			List<String> entries = abstractItemRepairableComponent.getItemTypes();
			Registry<ItemType> registry = RegistryAccess.registryAccess().getRegistry(RegistryKey.ITEM);
			ArrayList<ItemType> resolvedItems = new ArrayList<>();

			for(String entry : entries) {
				// Entries starting with # are item tags; e.g. #Planks is looked up as the tag
				// minecraft:planks and every item in it is added.
				if(entry.startsWith("#")) {
					String tagKey = entry.substring(1).toLowerCase(Locale.ROOT);
					if(!tagKey.contains(":")) {
						tagKey = "minecraft:" + tagKey;
					}
					TagKey<ItemType> tag = TagKey.create(RegistryKey.ITEM, Key.key(tagKey));
					// A tag that the item registry does not hold is skipped.
					if(!registry.hasTag(tag)) continue;
					Tag<ItemType> tagSet = registry.getTag(tag);
					tagSet.resolve(registry).forEach(resolvedItems::add);
				} else {
					// Plain entries are single items, e.g. Diamond becomes minecraft:diamond;
					// unparsable or unregistered names are skipped without logging.
					String itemKey = entry.toLowerCase(Locale.ROOT);
					if(!itemKey.contains(":")) {
						itemKey = "minecraft:" + itemKey;
					}
					NamespacedKey key = NamespacedKey.fromString(itemKey);
					if(key != null) {
						ItemType item = Registry.ITEM.get(key);
						if(item != null) {
							resolvedItems.add(item);
						}
					}
				}
			}

			// Only when no entry resolves is an error logged; a partly valid list applies whatever
			// did resolve.
			if(resolvedItems.isEmpty()) {
				MythicLogger.error("Repairable component has no valid item types configured");
				return this;
			}

			RegistryKeySet<ItemType> typeSet = RegistrySet.keySetFromValues(RegistryKey.ITEM, resolvedItems);
			this.itemStack.setData(DataComponentTypes.REPAIRABLE, Repairable.repairable(typeSet));

		}

		return this;
	}

	@Override
	public AbstractItemStack applyPotDecorationsComponent(DropMetadata dropMetadata, AbstractItemPotDecorationsComponent componentConfig) {
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
			// appliedAny stops a config with no sides from writing an empty component.
			PotDecorations.Builder decorationsBuilder = PotDecorations.potDecorations();
			boolean appliedAny = false;

			if (componentConfig.getBack() != null) {
				// An invalid side returns at once, so no side is written, including ones already
				// resolved.
				ItemType back = resolveItemType(componentConfig.getBack(), "PotDecorations.Back");
				if (back == null) return this;
				decorationsBuilder.back(back);
				appliedAny = true;
			}

			if (componentConfig.getLeft() != null) {
				ItemType left = resolveItemType(componentConfig.getLeft(), "PotDecorations.Left");
				if (left == null) return this;
				decorationsBuilder.left(left);
				appliedAny = true;
			}

			if (componentConfig.getRight() != null) {
				ItemType right = resolveItemType(componentConfig.getRight(), "PotDecorations.Right");
				if (right == null) return this;
				decorationsBuilder.right(right);
				appliedAny = true;
			}

			if (componentConfig.getFront() != null) {
				ItemType front = resolveItemType(componentConfig.getFront(), "PotDecorations.Front");
				if (front == null) return this;
				decorationsBuilder.front(front);
				appliedAny = true;
			}

			if (appliedAny) {
				this.itemStack.setData(DataComponentTypes.POT_DECORATIONS, decorationsBuilder.build());
			}
		}

		return this;
	}

	@Override
	public AbstractItemStack applyOminousBottleAmplifierComponent(DropMetadata dropMetadata, AbstractItemOminousBottleAmplifierComponent componentConfig) {
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_5)) {
			// A null amplifier leaves the stack untouched.
			if (componentConfig.getAmplifier() == null) {
				return this;
			}

			this.itemStack.setData(DataComponentTypes.OMINOUS_BOTTLE_AMPLIFIER, OminousBottleAmplifier.amplifier(componentConfig.getAmplifier()));
		}

		return this;
	}

	@Override
	public AbstractItemStack applyBucketEntityDataComponent(DropMetadata dropMetadata, AbstractItemBucketEntityDataComponent componentConfig) {
		return this;
	}

	@Override
	public AbstractItemStack applyPiercingWeaponComponent(DropMetadata dropMetadata, AbstractItemPiercingWeaponComponent componentConfig) {
		// Only from v1_21_11; knockback and dismount flags are set when present, and a sound key
		// Key.key rejects is logged and dropped while the rest is still stored.
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
			final PiercingWeapon.Builder componentBuilder = PiercingWeapon.piercingWeapon();

			if (componentConfig.getDealsKnockback() != null) {
				componentBuilder.dealsKnockback(componentConfig.getDealsKnockback());
			}

			if (componentConfig.getDismounts() != null) {
				componentBuilder.dismounts(componentConfig.getDismounts());
			}

			if (componentConfig.getSound() != null) {
				try {
					componentBuilder.sound(Key.key(componentConfig.getSound()));
				} catch (IllegalArgumentException e) {
					MythicLogger.error("PiercingWeapon component has an invalid Sound: {0}", componentConfig.getSound());
				}
			}

			if (componentConfig.getHitSound() != null) {
				try {
					componentBuilder.hitSound(Key.key(componentConfig.getHitSound()));
				} catch (IllegalArgumentException e) {
					MythicLogger.error("PiercingWeapon component has an invalid HitSound: {0}", componentConfig.getHitSound());
				}
			}

			this.itemStack.setData(DataComponentTypes.PIERCING_WEAPON, componentBuilder.build());
		}

		return this;
	}

	@Override
	public AbstractItemStack applyDeathProtectionComponent(DropMetadata dropMetadata, AbstractItemDeathProtectionComponent component) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
			// Like the consumable method, this cast requires the Paper subtype.
			PaperItemDeathProtectionComponent deathProtectionData = (PaperItemDeathProtectionComponent) component;
			final DeathProtection.Builder deathProtectionBuilder = DeathProtection.deathProtection();

			// Without configured effects, DEATH_PROTECTION is still set from the bare builder.
			if(deathProtectionData.getConsumeEffects() != null) {
				deathProtectionBuilder.addEffects(deathProtectionData.getConsumeEffects());
			}

			this.itemStack.setData(DataComponentTypes.DEATH_PROTECTION, deathProtectionBuilder);
		}

		return this;
	}

	@Override
	public AbstractItemStack applyAttackRangeComponent(DropMetadata dropMetadata, AbstractItemAttackRangeComponent componentConfig) {
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
			// Unset reach fields keep the builder defaults; the built value replaces any earlier
			// ATTACK_RANGE.
			final AttackRange.Builder componentBuilder = AttackRange.attackRange();

			if (componentConfig.getMinReach() != null) {
				componentBuilder.minReach(componentConfig.getMinReach());
			}
			if (componentConfig.getMaxReach() != null) {
				componentBuilder.maxReach(componentConfig.getMaxReach());
			}
			if (componentConfig.getMinCreativeReach() != null) {
				componentBuilder.minCreativeReach(componentConfig.getMinCreativeReach());
			}
			if (componentConfig.getMaxCreativeReach() != null) {
				componentBuilder.maxCreativeReach(componentConfig.getMaxCreativeReach());
			}
			if (componentConfig.getHitboxMargin() != null) {
				componentBuilder.hitboxMargin(componentConfig.getHitboxMargin());
			}
			if (componentConfig.getMobFactor() != null) {
				componentBuilder.mobFactor(componentConfig.getMobFactor());
			}

			this.itemStack.setData(DataComponentTypes.ATTACK_RANGE, componentBuilder.build());
		}

		return this;
	}

	@Override
	public AbstractItemStack applyEnchantableComponent(DropMetadata dropMetadata, AbstractItemEnchantableComponent componentConfig) {

		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
			// A null value leaves any existing ENCHANTABLE component in place.
			if(componentConfig.getValue() == null) {
				return this;
			}
			this.itemStack.setData(DataComponentTypes.ENCHANTABLE, Enchantable.enchantable(componentConfig.getValue()));
		}

		return this;
	}

	@Override
	public AbstractItemStack applyWeaponComponent(DropMetadata dropMetadata, AbstractItemWeaponComponent componentConfig) {
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
			// Only the two configured fields are set; the rest come from the builder defaults.
			final Weapon.Builder componentBuilder = Weapon.weapon();

			if (componentConfig.getItemDamagePerAttack() != null) {
				componentBuilder.itemDamagePerAttack(componentConfig.getItemDamagePerAttack());
			}

			if (componentConfig.getDisableBlockingForSeconds() != null) {
				componentBuilder.disableBlockingForSeconds(componentConfig.getDisableBlockingForSeconds());
			}

			this.itemStack.setData(DataComponentTypes.WEAPON, componentBuilder.build());
		}

		return this;
	}

	@Override
	public AbstractItemStack applyKineticWeaponComponent(DropMetadata dropMetadata, AbstractItemKineticWeaponComponent componentConfig) {
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_11)) {
			final KineticWeapon.Builder componentBuilder = KineticWeapon.kineticWeapon();

			if (componentConfig.getContactCooldownTicks() != null) {
				componentBuilder.contactCooldownTicks(componentConfig.getContactCooldownTicks());
			}
			if (componentConfig.getDelayTicks() != null) {
				componentBuilder.delayTicks(componentConfig.getDelayTicks());
			}
			if (componentConfig.getForwardMovement() != null) {
				componentBuilder.forwardMovement(componentConfig.getForwardMovement());
			}
			if (componentConfig.getDamageMultiplier() != null) {
				componentBuilder.damageMultiplier(componentConfig.getDamageMultiplier());
			}
			// Invalid sound keys are logged and dropped while the other fields are still applied.
			if (componentConfig.getSound() != null) {
				try {
					componentBuilder.sound(Key.key(componentConfig.getSound()));
				} catch (IllegalArgumentException e) {
					MythicLogger.error("KineticWeapon component has an invalid Sound: {0}", componentConfig.getSound());
				}
			}
			if (componentConfig.getHitSound() != null) {
				try {
					componentBuilder.hitSound(Key.key(componentConfig.getHitSound()));
				} catch (IllegalArgumentException e) {
					MythicLogger.error("KineticWeapon component has an invalid HitSound: {0}", componentConfig.getHitSound());
				}
			}
			// Each condition group is built through buildKineticWeaponCondition and set only when
			// configured.
			if (componentConfig.getDamageConditions() != null) {
				componentBuilder.damageConditions(buildKineticWeaponCondition(componentConfig.getDamageConditions()));
			}
			if (componentConfig.getKnockbackConditions() != null) {
				componentBuilder.knockbackConditions(buildKineticWeaponCondition(componentConfig.getKnockbackConditions()));
			}
			if (componentConfig.getDismountConditions() != null) {
				componentBuilder.dismountConditions(buildKineticWeaponCondition(componentConfig.getDismountConditions()));
			}

			this.itemStack.setData(DataComponentTypes.KINETIC_WEAPON, componentBuilder.build());
		}

		return this;
	}

	/**
	 * Turns a condition config into the Paper value, treating each null field as zero. For example
	 * maxDurationTicks null, minSpeed 1.5 and minRelativeSpeed null give condition(0, 1.5f, 0f).
	 */
	private KineticWeapon.Condition buildKineticWeaponCondition(AbstractItemKineticWeaponComponent.ConditionConfig condition) {
		int maxDurationTicks = condition.getMaxDurationTicks() == null ? 0 : condition.getMaxDurationTicks();
		float minSpeed = condition.getMinSpeed() == null ? 0f : condition.getMinSpeed();
		float minRelativeSpeed = condition.getMinRelativeSpeed() == null ? 0f : condition.getMinRelativeSpeed();
		return KineticWeapon.condition(maxDurationTicks, minSpeed, minRelativeSpeed);
	}

	@Override
	public AbstractItemStack applyUseRemainderComponent(DropMetadata dropMetadata, AbstractItemUseRemainderComponent componentConfig) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
			// A null remainder from the config leaves the stack unchanged.
			ItemStack remainderItem = componentConfig.resolveRemainderItem(dropMetadata);
			if(remainderItem == null) {
				return this;
			}
			// The stored remainder is a clone, so later edits to the resolved stack do not reach
			// the component.
			UseRemainder useRemainder = UseRemainder.useRemainder(remainderItem.clone());
			this.itemStack.setData(DataComponentTypes.USE_REMAINDER, useRemainder);
		}

		return this;

	}

	@Override
	public AbstractItemStack applyJukeboxPlayableComponent(DropMetadata dropMetadata, AbstractItemJukeboxPlayableComponent componentConfig) {

		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_8)) {
			// A missing song key leaves the stack untouched; a key the registry does not hold is
			// logged and likewise ignored.
			if(componentConfig.getSongKey() == null) {
				return this;
			}

			JukeboxSong song = Registry.JUKEBOX_SONG.get(componentConfig.getSongKey());
			if(song == null) {
				MythicLogger.error("JukeboxPlayable Component has an invalid song key: {0}", componentConfig.getSongKey());
				return this;
			}

			final JukeboxPlayable.Builder componentBuilder = JukeboxPlayable.jukeboxPlayable(song);

			this.itemStack.setData(DataComponentTypes.JUKEBOX_PLAYABLE, componentBuilder.build());

		}

		return this;
	}

	@Override
	public AbstractItemStack applyInstrumentComponent(DropMetadata dropMetadata, AbstractItemInstrumentComponent componentConfig) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
			Key key = componentConfig.getInstrumentKey();
			if(key == null) {
				return this;
			}

			// The key is turned into a NamespacedKey through its string form; if that fails to
			// parse or the instrument registry lacks it, the error is logged and nothing is set.
			NamespacedKey namespacedKey = NamespacedKey.fromString(key.asString());
			MusicInstrument instrument = namespacedKey == null ? null : Registry.INSTRUMENT.get(namespacedKey);
			if(instrument == null) {
				MythicLogger.error("Instrument Component has an invalid instrument key: {0}", key);
				return this;
			}

			this.itemStack.setData(DataComponentTypes.INSTRUMENT, instrument);
		}

		return this;
	}

	@Override
	public AbstractItemStack applyNoteBlockSoundComponent(DropMetadata dropMetadata, AbstractItemNoteBlockSoundComponent componentConfig) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_8)) {
			// Stored as a raw key with no registry lookup, unlike the instrument and jukebox
			// methods; a null key changes nothing.
			Key key = componentConfig.getKey();
			if(key == null) {
				return this;
			}

			this.itemStack.setData(DataComponentTypes.NOTE_BLOCK_SOUND, key);
		}

		return this;
	}

	@Override
	public AbstractItemStack applyLodestoneTrackerComponent(DropMetadata dropMetadata, AbstractItemLodestoneTrackerComponent componentConfig) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
			// Position parts are all or nothing: none gives a tracker with a null location, all
			// four give a fixed target, and any partial mix is logged and nothing is set. For
			// example world and x set with y and z missing returns without writing.
			String worldName = componentConfig.getWorld();
			Double x = componentConfig.getX();
			Double y = componentConfig.getY();
			Double z = componentConfig.getZ();

			Location location = null;
			boolean hasAnyPositionPart = worldName != null || x != null || y != null || z != null;
			if(hasAnyPositionPart) {
				if(worldName == null || x == null || y == null || z == null) {
					MythicLogger.error("LodestoneTracker component requires a complete location (x,y,z,world)");
					return this;
				}

				// The world must be loaded under that name at call time, otherwise the component
				// is skipped.
				World world = Bukkit.getWorld(worldName);
				if(world == null) {
					MythicLogger.error("LodestoneTracker component has an invalid world: {0}", worldName);
					return this;
				}

				location = new Location(world, x, y, z);
			}

			// An unset tracked flag counts as true; only an explicit false turns it off.
			boolean tracked = componentConfig.getTracked() == null || componentConfig.getTracked();
			this.itemStack.setData(DataComponentTypes.LODESTONE_TRACKER, LodestoneTracker.lodestoneTracker(location, tracked));

			return this;
		}

		// Servers before v1_21_3 fall back to the parent class.
		return super.applyLodestoneTrackerComponent(dropMetadata, componentConfig);
	}

	@Override
	public AbstractItemStack applyBreakSoundComponent(DropMetadata dropMetadata, AbstractItemBreakSoundComponent componentConfig) {
		if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
			// A null key leaves any existing BREAK_SOUND in place.
			Key key = componentConfig.getKey();
			if(key == null) {
				return this;
			}

			this.itemStack.setData(DataComponentTypes.BREAK_SOUND, key);
		}

		return this;
	}

	/**
	 * Serves the pot decoration method: null or empty entries and names that do not parse or are
	 * unregistered are logged with fieldName and return null. The entry is not lowercased first,
	 * and fromString puts a bare name in the minecraft namespace.
	 */
	private ItemType resolveItemType(String entry, String fieldName) {
		if (entry == null || entry.isEmpty()) {
			MythicLogger.error("PotDecorations component has a missing value for {0}", fieldName);
			return null;
		}

		NamespacedKey key = NamespacedKey.fromString(entry);
		ItemType item = key != null ? Registry.ITEM.get(key) : null;
		if (item == null) {
			MythicLogger.error("PotDecorations component has an invalid item type for {0}: {1}", fieldName, entry);
		}

		return item;
	}

	/**
	 * Normalises the id through the banner component class, then looks it up in the banner pattern
	 * registry; returns null for an unparsable id or one the registry lacks, leaving the logging
	 * to callers.
	 */
	private PatternType resolveBannerPatternType(String patternId) {
		NamespacedKey namespacedKey = NamespacedKey.fromString(AbstractItemBannerComponent.normalizePatternId(patternId));
		if(namespacedKey == null) {
			return null;
		}

		return Registry.BANNER_PATTERN.get(namespacedKey);
	}
}
