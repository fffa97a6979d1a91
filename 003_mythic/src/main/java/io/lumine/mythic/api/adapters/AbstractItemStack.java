package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlockStateComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBreakSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBucketEntityDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemCustomModelDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDamageResistantComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDamageTypeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEnchantableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemInstrumentComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemJukeboxPlayableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemKineticWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemLodestoneTrackerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemMinimumAttackChargeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemNoteBlockSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemOminousBottleAmplifierComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPaintingVariantComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPiercingWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotDecorationsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemSwingAnimationComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemToolComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrialSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrimComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseCooldownComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseEffectsComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseRemainderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWeaponComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemWorkstationComponent;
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

/**
 * Platform-neutral item builder. Setters return an AbstractItemStack so calls can be chained, and
 * the component appliers that are defaults here do nothing and return this, so an implementation
 * that does not override them silently ignores that configuration.
 */
public interface AbstractItemStack {

	/*
	 * GENERAL
	 */

	@Deprecated
	@Nullable
	String getName();
	/**
	 * Component form of getName; the deprecated String getter above may return null.
	 */
	Component name();

	@Deprecated
	AbstractItemStack setName(@Nullable String s);
	AbstractItemStack name(Component component);

	@Deprecated
	@Nullable
	Collection<String> getLore();
	Collection<Component> lore();

	@Deprecated
	AbstractItemStack setLore(List<String> lore);
	AbstractItemStack lore(List<Component> components);

	/**
	 * Plain-text counterpart to lore(List<Component>), taking raw lines instead of components.
	 */
	AbstractItemStack loreText(List<String> lines);
	AbstractItemStack clearLore();

	/**
	 * Gets the amount of this item stack.
	 *
	 * @return The amount of this item stack.
	 */
	int getAmount();

	/**
	 * Sets the amount of this item stack.
	 *
	 * @param amount The amount of this item stack.
	 * @return This item stack.
	 */
	AbstractItemStack amount(int amount);

	/**
	 * Gets the data associated with this item stack.
	 *
	 * @return The data associated with this item stack.
	 * @deprecated This method has known issue by design. Therefore, the usage of
	 *             this method is highly discouraged.
	 */
	@Deprecated
	@ApiStatus.Internal
	int getData();

	/**
	 * Sets the data associated with this item stack.
	 *
	 * @param data The data associated with this item stack.
	 * @return This item stack.
	 * @deprecated This method has known issue by design. Therefore, the usage of
	 *             this method is highly discouraged.
	 */
	@Deprecated
	@ApiStatus.Internal
	AbstractItemStack data(int data);

	/**
	 * Gets whether this can break
	 *
	 * @return Whether this can break
	 */
	boolean isBreakable();

	/**
	 * Sets whether this can break
	 *
	 * @param breakable Whether this can break
	 * @return This item's meta
	 */
	AbstractItemStack breakable(boolean breakable);

	/**
	 * Hides all Item Flags and Enchantments from showing
	 *
	 * @return This item's meta
	 */
	AbstractItemStack hideAll();

	/**
	 * Sets the visibility of the specified Item Flags.
	 *
	 * @param flags List of item flags to set
	 * @return This item stack
	 */
	default AbstractItemStack flags(AbstractItemFlag... flags) {
		// Converts the varargs to a List with Stream.toList and forwards to the collection
		// overload, so implementations only need to handle flags(Collection).
		return flags(Arrays.stream(flags).toList());
	}

	AbstractItemStack flags(Collection<AbstractItemFlag> flags);

	int getRepairCost();

	AbstractItemStack repairCost(int cost);

	int getMaxStackSize();

	AbstractItemStack maxStackSize(int max);

	/**
	 * Shorthand for a max stack size of 1.
	 */
	default AbstractItemStack unstackable() {
		return maxStackSize(1);
	}

	int getModelData();

	AbstractItemStack modelData(int data);

	AbstractItemStack addAttributeModifier(AbstractAttributeModifier modifier);

	/*
	 * SKULLS
	 */

	AbstractItemStack skullOwner(String owner);

	AbstractItemStack skullOwner(String owner, UUID uuid);

	AbstractItemStack skullTexture(String base64Texture);

	AbstractItemStack skullTexture(URI textureURI);

	AbstractItemStack skullTextureId(String textureId);

	/*
	 * ENCHANTMENTS
	 */

	AbstractItemStack enchant(Enchantment enchant, int level);

	AbstractItemStack removeEnchant(Enchantment enchant);

	AbstractItemStack enchantmentGlow(boolean glow);

	/*
	 * ITEM SPECIFIC
	 */
	int getDurability();

	AbstractItemStack durability(int damage);

	int getMaxDurability();

	AbstractItemStack maxDurability(int max);

	AbstractItemStack canPlaceOn(Collection<Material> materials);

	AbstractItemStack canBreak(Collection<Material> materials);

	/*
	 * POTION SPECIFIC
	 */
	AbstractItemStack potionEffect(PotionEffectType type, int duration, int amplifier);

	/**
	 * The parameter order is red, blue, green, not red, green, blue; pass the arguments in this
	 * order.
	 */
	AbstractItemStack color(int red, int blue, int green);

	AbstractItemStack color(Chroma color);

	AbstractItemStack color(String color);

	/*
	 * NBT INTERFACE
	 */

	/**
	 * Returns the adapter root NBT-Tag to work with.
	 *
	 * @return CompoundNBT - Root Object
	 */
	CompoundTag getCustomData();


	AbstractItemStack applyBannerComponent(DropMetadata meta, AbstractItemBannerComponent config);


	AbstractItemStack applyFoodComponent(AbstractItemFoodComponent config);


	AbstractItemStack applyConsumableComponent(AbstractItemConsumableComponent config);


	AbstractItemStack applyPotionComponent(DropMetadata meta, AbstractItemPotionComponent config);


	AbstractItemStack applyEquippableComponent(AbstractItemEquippableComponent config);


	AbstractItemStack applyUseCooldownComponent(AbstractItemUseCooldownComponent config);


	AbstractItemStack applyToolComponent(AbstractItemToolComponent config);


	AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent config);


	AbstractItemStack applyMobSpawnerComponent(AbstractItemSpawnerComponent abstractItemSpawnerComponent);

	AbstractItemStack applyTrialSpawnerComponent(AbstractItemTrialSpawnerComponent abstractItemTrialSpawnerComponent);

	AbstractItemStack applyTrimComponent(DropMetadata meta, AbstractItemTrimComponent abstractItemTrimComponent);

	AbstractItemStack applyBlocksAttacksComponent(DropMetadata meta, AbstractItemBlocksAttacksComponent abstractItemBlocksAttacksComponent);

	AbstractItemStack applyGliderComponent(DropMetadata meta, AbstractItemGliderComponent abstractItemGliderComponent);

	AbstractItemStack applyRepairableComponent(DropMetadata meta, AbstractItemRepairableComponent abstractItemRepairableComponent);

	/**
	 * Does nothing unless an implementation overrides it, so death protection settings have no
	 * effect by default.
	 */
	default AbstractItemStack applyDeathProtectionComponent(DropMetadata meta, AbstractItemDeathProtectionComponent abstractItemDeathProtectionComponent) {
		return this;
	}

	/**
	 * Does nothing unless overridden; the separate int modelData setter is a different API.
	 */
	default AbstractItemStack applyCustomModelDataComponent(DropMetadata meta, AbstractItemCustomModelDataComponent abstractItemCustomModelDataComponent) {
		return this;
	}

	/*
	 * GENERAL METHODS
	 */

	/**
	 * Adds custom data or overwrite a field that is located in the root edit
	 * section: CompoundNBT
	 *
	 * @param key to define under
	 * @param nbt to write
	 * @return this item
	 */
	AbstractItemStack customData(String key, Tag nbt);

	/**
	 * Add a custom serialized CompoundNBT to this item
	 *
	 * @param nbt to write
	 * @return this item
	 */
	AbstractItemStack customData(CompoundTag nbt);

	/**
	 * Sets this item's MythicItemType.
	 *
	 * @param s For ex. DAGGER,SWORD,MATERIAL,STAFF,etc..
	 * @return this item's meta
	 */
	AbstractItemStack mythicItemType(String s);

	/**
	 * Gets this item's MythicItemType.
	 *
	 * <p>Can be used to determine whether item is MythicMobs item type or custom
	 * MythicItemType
	 *
	 * @return MythicItemType or empty if not set
	 */
	Optional<String> getMythicItemType();

	/**
	 * Sets this item's version.
	 *
	 * @param n Version integer
	 * @return this item's meta
	 */
	AbstractItemStack mythicItemVersion(int n);

	/**
	 * Empty when no version has been set, matching getMythicItemType.
	 */
	Optional<Integer> getMythicItemVersion();

	/**
	 * Prevents this item from being enchanted using the anvil/enchantment table.
	 *
	 * @return this item's meta
	 */
	AbstractItemStack preventEnchanting();

	/**
	 * Prevents this item from being used to repair items using the anvil.
	 *
	 * @return this item's meta
	 */
	AbstractItemStack preventRepairingWith();

	/**
	 * Prevents this item from being used in recipes.
	 *
	 * @return this item's meta
	 */
	AbstractItemStack preventCraftingWith();

	/**
	 * Prevents this item from being used to smithing.
	 *
	 * @return this item's meta
	 */
	AbstractItemStack preventSmithingWith();

	/**
	 * Sets this item's UUID
	 *
	 * @param uuid UUID
	 * @return this item's meta
	 */
	AbstractItemStack UUID(UUID uuid);

	/**
	 * Gets this item's UUID
	 *
	 * @return UUID or null (first time generates random UUID)
	 */
	UUID getUUID();

	/**
	 * Sets this item's timestamp
	 *
	 * @param timestamp LONG as milis
	 * @return this item's meta
	 */
	AbstractItemStack timestamp(long timestamp);

	/**
	 * Gets this item's timestamp
	 *
	 * @return Timestamp from the epoch
	 */
	long getTimestamp();

	/**
	 * Sets the item model by namespaced key; getItemModel reads it back.
	 */
	AbstractItemStack itemModel(NamespacedKey key);
	NamespacedKey getItemModel();

	boolean isSimilar(AbstractItemStack compare);

	/**
	 * Gives a separate stack to modify, since the builder methods change this instance and return
	 * it.
	 */
	AbstractItemStack copy();

	AbstractItemStack applyBlockStateComponent(DropMetadata originMeta, AbstractItemBlockStateComponent config);

	AbstractItemStack applyAttackRangeComponent(DropMetadata originMeta, AbstractItemAttackRangeComponent config);

	/**
	 * This and the following appliers do nothing and return this by default, so an implementation
	 * that does not override one silently drops its configuration with no error.
	 */
	default AbstractItemStack applyEnchantableComponent(DropMetadata originMeta, AbstractItemEnchantableComponent config) {
		return this;
	}

	default AbstractItemStack applyWeaponComponent(DropMetadata originMeta, AbstractItemWeaponComponent config) {
		return this;
	}

	default AbstractItemStack applyKineticWeaponComponent(DropMetadata originMeta, AbstractItemKineticWeaponComponent config) {
		return this;
	}

	default AbstractItemStack applyUseEffectsComponent(DropMetadata originMeta, AbstractItemUseEffectsComponent config) {
		return this;
	}

	default AbstractItemStack applySwingAnimationComponent(DropMetadata originMeta, AbstractItemSwingAnimationComponent config) {
		return this;
	}

	default AbstractItemStack applyMinimumAttackChargeComponent(DropMetadata originMeta, AbstractItemMinimumAttackChargeComponent config) {
		return this;
	}

	/**
	 * Does nothing unless overridden; it is separate from name(Component), which stays the
	 * required way to set the display name.
	 */
	default AbstractItemStack itemName(Component component) {
		return this;
	}

	default AbstractItemStack hideTooltip() {
		return this;
	}

	default AbstractItemStack hideTooltipComponents(Collection<String> components) {
		return this;
	}

	default AbstractItemStack applyDamageTypeComponent(DropMetadata meta, AbstractItemDamageTypeComponent config) {
		return this;
	}

	default AbstractItemStack applyDamageResistantComponent(DropMetadata meta, AbstractItemDamageResistantComponent config) {
		return this;
	}

	default AbstractItemStack applyPaintingVariantComponent(DropMetadata meta, AbstractItemPaintingVariantComponent config) {
		return this;
	}

	default AbstractItemStack applyWorkstationComponent(DropMetadata meta, AbstractItemWorkstationComponent config) {
		return this;
	}

	/**
	 * Does nothing unless overridden; the strings name the components to remove.
	 */
	default AbstractItemStack unsetComponents(Collection<String> remove) {
		return this;
	}

	default AbstractItemStack applyUseRemainderComponent(DropMetadata meta, AbstractItemUseRemainderComponent config) {
		return this;
	}

	default AbstractItemStack applyJukeboxPlayableComponent(DropMetadata meta, AbstractItemJukeboxPlayableComponent config) {
		return this;
	}

	default AbstractItemStack applyNoteBlockSoundComponent(DropMetadata meta, AbstractItemNoteBlockSoundComponent config) {
		return this;
	}

	default AbstractItemStack applyInstrumentComponent(DropMetadata meta, AbstractItemInstrumentComponent config) {
		return this;
	}

	default AbstractItemStack applyLodestoneTrackerComponent(DropMetadata meta, AbstractItemLodestoneTrackerComponent config) {
		return this;
	}

	default AbstractItemStack applyBreakSoundComponent(DropMetadata meta, AbstractItemBreakSoundComponent config) {
		return this;
	}

	default AbstractItemStack applyPotDecorationsComponent(DropMetadata meta, AbstractItemPotDecorationsComponent config) {
		return this;
	}

	default AbstractItemStack applyOminousBottleAmplifierComponent(DropMetadata meta, AbstractItemOminousBottleAmplifierComponent config) {
		return this;
	}

	default AbstractItemStack applyBucketEntityDataComponent(DropMetadata meta, AbstractItemBucketEntityDataComponent config) {
		return this;
	}

	default AbstractItemStack applyPiercingWeaponComponent(DropMetadata meta, AbstractItemPiercingWeaponComponent config) {
		return this;
	}
}
