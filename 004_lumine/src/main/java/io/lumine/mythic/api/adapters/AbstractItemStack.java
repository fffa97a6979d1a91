/*
 * Describes a platform-neutral item stack as a fluent builder: almost every mutator returns an
 * AbstractItemStack, so calls can be chained, and paired getters read the same properties back.
 * Name and lore come in two forms, deprecated plain-String methods and Adventure Component
 * methods. Item components are applied through apply methods that take a component configuration,
 * many also taking DropMetadata. The newer apply methods are defaults that return the stack
 * unchanged, so an implementation that does not override one ignores that component. Custom data
 * is exposed as a jnbt CompoundTag, set either one key at a time with a Tag or as a whole
 * compound.
 */
package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlockStateComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBreakSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBucketEntityDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEnchantableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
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
import io.lumine.mythic.api.adapters.items.components.AbstractItemSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemToolComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrialSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrimComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseCooldownComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseRemainderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWeaponComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

public interface AbstractItemStack {


	@Deprecated
	@Nullable String getName();
	/**
	 * Component counterpart of the deprecated getName; the String form is nullable while this one
	 * carries no nullability annotation.
	 */
	Component name();

	@Deprecated
	AbstractItemStack setName(@Nullable String name);
	AbstractItemStack name(Component name);

	@Deprecated
	@Nullable Collection<String> getLore();
	Collection<Component> lore();

	@Deprecated
	AbstractItemStack setLore(List<String> lore);
	AbstractItemStack lore(List<Component> lore);
	
	/**
	 * Takes lore as plain strings, like setLore but without its deprecation; how each string
	 * becomes a line is left to the implementation.
	 */
	AbstractItemStack loreText(List<String> lore);

	AbstractItemStack clearLore();
	
	
	int getAmount();
	AbstractItemStack amount(int amount);

	/**
	 * Legacy numeric data value, marked internal as well as deprecated, so code outside the
	 * platform layer should not depend on it.
	 */
	@Deprecated
	@ApiStatus.Internal
	int getData();

	@Deprecated
	@ApiStatus.Internal
	AbstractItemStack data(int data);


	boolean isBreakable();
	AbstractItemStack breakable(boolean breakable);


	AbstractItemStack hideAll();
	/**
	 * Wraps the varargs with Arrays.stream(...).toList(), which gives an unmodifiable list, and
	 * forwards to the Collection overload; calling flags() with no arguments passes an empty list.
	 */
	default AbstractItemStack flags(AbstractItemFlag...flags) {
		return flags(Arrays.stream(flags).toList());
	}
	AbstractItemStack flags(Collection<AbstractItemFlag> flags);
	
	
	int getRepairCost();
	AbstractItemStack repairCost(int repairCost);


	int getMaxStackSize();
	AbstractItemStack maxStackSize(int maxStackSize);
	/**
	 * Fixes the maximum stack size at one by delegating to maxStackSize, so any rule an
	 * implementation enforces in that setter also applies here.
	 */
	default AbstractItemStack unstackable() {return maxStackSize(1);}


	int getModelData();
	AbstractItemStack modelData(int modelData);

	AbstractItemStack addAttributeModifier(AbstractAttributeModifier modifier);


	AbstractItemStack skullOwner(String owner);

	/**
	 * Adds the owner's UUID to the name-only overload above, for callers that already know the
	 * profile id.
	 */
	AbstractItemStack skullOwner(String owner, UUID uuid);

	AbstractItemStack skullTexture(String texture);
	/**
	 * The texture can be given as a String or as a URI, while skullTextureId below takes an id
	 * rather than the texture itself.
	 */
	AbstractItemStack skullTexture(URI uri);

	AbstractItemStack skullTextureId(String textureId);


	AbstractItemStack enchant(Enchantment enchantment, int level);
	AbstractItemStack removeEnchant(Enchantment enchantment);
	AbstractItemStack enchantmentGlow(boolean glow);


	int getDurability();
	AbstractItemStack durability(int durability);


	int getMaxDurability();
	AbstractItemStack maxDurability(int maxDurability);


	AbstractItemStack canPlaceOn(Collection<Material> materials);
	AbstractItemStack canBreak(Collection<Material> materials);

	
	AbstractItemStack potionEffect(PotionEffectType type, int duration, int level);


	/**
	 * Colour can be given as separate red, green and blue ints, as a Chroma or as a String, and
	 * each overload returns the stack for chaining.
	 */
	AbstractItemStack color(int red, int green, int blue);
	AbstractItemStack color(Chroma color);
	AbstractItemStack color(String color);


	CompoundTag getCustomData();


	/**
	 * Appliers with a DropMetadata parameter receive it alongside the configuration, and the
	 * implementation decides how it is used when applying the component.
	 */
	AbstractItemStack applyBannerComponent(DropMetadata dropMetadata, AbstractItemBannerComponent componentConfig);

	AbstractItemStack applyFoodComponent(AbstractItemFoodComponent componentConfig);

	AbstractItemStack applyConsumableComponent(AbstractItemConsumableComponent componentConfig);

	AbstractItemStack applyPotionComponent(DropMetadata dropMetadata, AbstractItemPotionComponent componentConfig);

	AbstractItemStack applyEquippableComponent(AbstractItemEquippableComponent componentConfig);

	AbstractItemStack applyUseCooldownComponent(AbstractItemUseCooldownComponent componentConfig);

	AbstractItemStack applyToolComponent(AbstractItemToolComponent componentConfig);

	AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent componentConfig);

	AbstractItemStack applyMobSpawnerComponent(AbstractItemSpawnerComponent componentConfig);

	AbstractItemStack applyTrialSpawnerComponent(AbstractItemTrialSpawnerComponent componentConfig);

	AbstractItemStack applyTrimComponent(DropMetadata dropMetadata, AbstractItemTrimComponent componentConfig);

	AbstractItemStack applyBlocksAttacksComponent(DropMetadata dropMetadata, AbstractItemBlocksAttacksComponent componentConfig);

	AbstractItemStack applyGliderComponent(DropMetadata dropMetadata, AbstractItemGliderComponent componentConfig);
	AbstractItemStack applyRepairableComponent(DropMetadata dropMetadata, AbstractItemRepairableComponent componentConfig);

	/**
	 * Defaults to returning this unchanged, so death protection only takes effect where an
	 * implementation overrides it.
	 */
	default AbstractItemStack applyDeathProtectionComponent(DropMetadata dropMetadata, AbstractItemDeathProtectionComponent abstractItemDeathProtectionComponent) {
		return this;
	}


	AbstractItemStack customData(String key, Tag tag);
	AbstractItemStack customData(CompoundTag tag);

	AbstractItemStack mythicItemType(String type);
	/**
	 * Both item type and item version getters return Optional, so callers must handle an absent
	 * value instead of checking for null.
	 */
	Optional<String> getMythicItemType();

	AbstractItemStack mythicItemVersion(int version);
	Optional<Integer> getMythicItemVersion();

	/**
	 * Each restriction is a separate no-argument call returning the stack, so several can be
	 * chained in one expression.
	 */
	AbstractItemStack preventEnchanting();
	AbstractItemStack preventRepairingWith();
	AbstractItemStack preventCraftingWith();
	AbstractItemStack preventSmithingWith();


	/**
	 * The parameter is written as java.util.UUID in full because this method is itself named UUID.
	 */
	AbstractItemStack UUID(java.util.UUID uuid);
	java.util.UUID getUUID();


	AbstractItemStack timestamp(long timestamp);
	long getTimestamp();

	AbstractItemStack itemModel(NamespacedKey key);
	NamespacedKey getItemModel();


	/**
	 * Compares against another abstract stack; what counts as similar is decided by the
	 * implementation.
	 */
	boolean isSimilar(AbstractItemStack other);

	AbstractItemStack copy();

	AbstractItemStack applyBlockStateComponent(DropMetadata dropMetadata, AbstractItemBlockStateComponent componentConfig);

	AbstractItemStack applyAttackRangeComponent(DropMetadata dropMetadata, AbstractItemAttackRangeComponent componentConfig);

	/**
	 * Like every applier below it, the default returns this with no change; the semicolon after
	 * the body is an empty declaration with no effect.
	 */
	default AbstractItemStack applyEnchantableComponent(DropMetadata dropMetadata, AbstractItemEnchantableComponent componentConfig) {
		return this;
	};

	default AbstractItemStack applyWeaponComponent(DropMetadata dropMetadata, AbstractItemWeaponComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyKineticWeaponComponent(DropMetadata dropMetadata, AbstractItemKineticWeaponComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyUseRemainderComponent(DropMetadata dropMetadata, AbstractItemUseRemainderComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyJukeboxPlayableComponent(DropMetadata dropMetadata, AbstractItemJukeboxPlayableComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyNoteBlockSoundComponent(DropMetadata dropMetadata, AbstractItemNoteBlockSoundComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyInstrumentComponent(DropMetadata dropMetadata, AbstractItemInstrumentComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyLodestoneTrackerComponent(DropMetadata dropMetadata, AbstractItemLodestoneTrackerComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyBreakSoundComponent(DropMetadata dropMetadata, AbstractItemBreakSoundComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyPotDecorationsComponent(DropMetadata dropMetadata, AbstractItemPotDecorationsComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyOminousBottleAmplifierComponent(DropMetadata dropMetadata, AbstractItemOminousBottleAmplifierComponent componentConfig) {
		return this;
	}

	default AbstractItemStack applyBucketEntityDataComponent(DropMetadata dropMetadata, AbstractItemBucketEntityDataComponent componentConfig) {
		return this;
	}

	/**
	 * Last of the defaulted appliers; piercing weapon settings are ignored unless an
	 * implementation overrides this method.
	 */
	default AbstractItemStack applyPiercingWeaponComponent(DropMetadata dropMetadata, AbstractItemPiercingWeaponComponent componentConfig) {
		return this;
	}

}
