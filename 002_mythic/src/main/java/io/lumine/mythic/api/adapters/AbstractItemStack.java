package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlockStateComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBreakSoundComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBucketEntityDataComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemCustomModelDataComponent;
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

/**
 * Adapter view of an item stack. Setters return this so calls can be chained. Component hooks that
 * have a default implementation are optional for adapters; the abstract ones are required.
 */
public interface AbstractItemStack {

    /**
     * Gets the display name used by the underlying server implementation.
     * <p>
     * This is a legacy string compatibility getter retained for older call sites.
     *
     * @return the display name as a string, or {@code null} if no custom name is set
     * @deprecated use {@link #name()}
     */
    @Nullable @Deprecated
    String getName();

    /**
     * Gets the display name used by the underlying server implementation.
     *
     * @return the display name component, or {@code null} if no custom name is set
     */
    Component name();

    /**
     * Sets the display name used by the underlying server implementation.
     * <p>
     * This is a legacy string compatibility setter retained for older call sites.
     *
     * @param name the display name string, or {@code null} to reset/remove the custom name
     * @return this item stack instance for chaining
     * @deprecated use {@link #name(Component)}
     */
    @Deprecated
    AbstractItemStack setName(@Nullable String name);

    /**
     * Sets the display name used by the underlying server implementation.
     *
     * @param name the display name as a component, or {@code null} to reset/clear
     * @return this item stack instance for chaining
     */
    AbstractItemStack name(Component name);

    /**
     * Gets the lore lines
     * <p>
     * This is a legacy string compatibility getter retained for older call sites.
     *
     * @return a list of lore lines as strings, or {@code null} if no lore is set
     * @deprecated use {@link #lore()}
     */
    @Nullable @Deprecated
    Collection<String> getLore();

    /**
     * Gets the lore lines.
     *
     * @return an immutable collection of lore as components, or an empty collection if no lore is set
     */
    Collection<Component> lore();

    /**
     * Sets the lore lines.
     * <p>
     * This is a legacy string compatibility setter retained for older call sites.
     *
     * @param lore the list of lore lines as strings, or {@code null} to clear/reset the lore
     * @return this item stack instance for chaining
     * @deprecated use {@link #lore(List)}
     */
    @Deprecated
    AbstractItemStack setLore(List<String> lore);

    /**
     * Sets the lore lines.
     *
     * @param lore the list of lore lines as components, or {@code null} to clear/reset the lore
     * @return this item stack instance for chaining
     */
    AbstractItemStack lore(List<Component> lore);

    /**
     * A lore setter that takes plain strings, kept separate from both setLore and
     * lore(List<Component>).
     */
    AbstractItemStack loreText(List<String> text);

    /**
     * Clears the lore lines on this item, removing all lore.
     *
     * @return this item stack instance for chaining
     */
    AbstractItemStack clearLore();

    /**
     * Gets the stack size or amount of items in this stack.
     * <p>
     * This value represents how many actual items are stacked together in this instance.
     *
     * @return the amount of items in this stack
     */
    int getAmount();

    /**
     * Sets the stack size or amount of items in this stack.
     * <p>
     * This value represents how many actual items are stacked together in this instance.
     *
     * @param amount the amount of items in this stack
     * @return this item stack instance for chaining
     */
    AbstractItemStack amount(int amount);

    /**
     * Gets the data value (durability/damage) of the item.
     * <p>
     * This method is deprecated and should only be used internally. Use {@link #getDurability()} instead
     * for consistent behavior across different API implementations.
     *
     * @return the data value of this item
     */
    @Deprecated @ApiStatus.Internal
    int getData();

    /**
     * Sets the data value (durability/damage) of the item.
     *
     * @param data the data value of this item
     * @return this item stack instance for chaining
     */
    @Deprecated @ApiStatus.Internal
    AbstractItemStack data(int data);

    /**
     * Gets a value indicating whether this item can be broken or damaged.
     * <p>
     * Unbreakable items cannot lose durability and cannot be repaired by normal means.
     *
     * @return {@code true} if this item cannot be damaged or broken, {@code false} otherwise
     */
    boolean isBreakable();

    /**
     * Sets a value indicating whether this item can be broken or damaged.
     * <p>
     * Unbreakable items cannot lose durability and cannot be repaired by normal means.
     *
     * @param breakable {@code true} if this item cannot be damaged or broken, {@code false} otherwise
     * @return this item stack instance for chaining
     */
    AbstractItemStack breakable(boolean breakable);

    /**
     * Hides all the item flags on this item stack.
     * <p>
     * This will hide all flags that make the item interactive.
     * For example, hiding the enchantments will also cause
     * the item to lose it's enchanted appearance.
     * <p>
     * The current flags will be removed and replaced with this one.
     *
     * @return this {@link AbstractItemStack} instance for chaining
     */
    AbstractItemStack hideAll();

    /**
     * Adds one or more item flags to this item stack.
     * <p>
     * The new flags will be appended to the current flags.
     *
     * @param flags the item flags to add
     * @return this {@link AbstractItemStack} instance for chaining
     */
    default AbstractItemStack flags(AbstractItemFlag... flags) {
        // Wraps the varargs in a list and delegates to the collection overload, so implementations
        // only need to handle one path. Passing a null array throws a NullPointerException here,
        // before the implementation is reached. An empty array passes an empty list through. The
        // list produced by toList() cannot be modified, so implementations must not try to add to
        // or sort it in place.
        return this.flags(Arrays.stream(flags).toList());
    }

    /**
     * Adds a collection of item flags to this item stack.
     * <p>
     * The new flags will be appended to the current flags.
     *
     * @param flags the item flags to add
     * @return this {@link AbstractItemStack} instance for chaining
     */
    AbstractItemStack flags(Collection<AbstractItemFlag> flags);

    /**
     * Retrieves the repair penalty cost associated with this item.
     *
     * @return The repair cost, as an integer value.
     */
    int getRepairCost();

    /**
     * Sets the repair cost for this item.
     *
     * @param cost the cost to repair the item, as an integer value
     * @return this item stack instance for chaining
     */
    AbstractItemStack repairCost(int cost);

    /**
     * Gets the maximum stack size for this item.
     *
     * @return the maximum stack size for this item
     */
    int getMaxStackSize();

    /**
     * Sets the maximum stack size for this item.
     *
     * @param maxStackSize the maximum stack size for this item
     * @return this item stack instance for chaining
     */
    AbstractItemStack maxStackSize(int maxStackSize);

    /**
     * Makes this item stack not stackable with any other item stack.
     *
     * @return this item stack instance for chaining
     */
    default AbstractItemStack unstackable() {
        // A maximum stack size of 1 means this stack can never merge with another one. Any later
        // call to maxStackSize overrides this, because it writes the same value.
        return this.maxStackSize(1);
    }

    /**
     * The integer custom model data, paired with modelData(int) below. Structured float, flag,
     * string and color values go through applyCustomModelDataComponent instead.
     */
    int getModelData();

    /**
     * Sets the custom model data for this item.
     * <p>
     * This method applies custom model data to the item if the server supports it (1.14+),
     * allowing for custom resource pack models.
     *
     * @param data the custom model data to apply
     * @return this item stack instance for chaining
     */
    AbstractItemStack modelData(int data);

    /**
     * Adds an attribute modifier to this item.
     * <p>
     * This allows customizing attributes like attack damage, armor, movement speed, etc.
     *
     * @param modifier the attribute modifier to add
     * @return this item stack instance for chaining
     */
    AbstractItemStack addAttributeModifier(AbstractAttributeModifier modifier);

    /**
     * Sets the skull owner for this item if it's a skull.
     * <p>
     * This generates a UUID from the string and applies it as the skull owner.
     * Only works for skull items (player heads).
     *
     * @param uuid the string to generate the UUID from
     * @return this item stack instance for chaining
     */
    AbstractItemStack skullOwner(String uuid);

    /**
     * Sets the skull owner for this item if it's a skull.
     * <p>
     * Only works for skull items (player heads).
     *
     * @param name the name of the player to set as owner
     * @param uuid the uuid of the player to set as owner
     * @return this item stack instance for chaining
     */
    AbstractItemStack skullOwner(String name, UUID uuid);

    /**
     * Sets the skull texture for this item if it's a skull.
     * <p>
     * Only works for skull items (player heads) and uses the Base64-encoded texture data.
     *
     * @param base64 the Base64-encoded texture data
     * @return this item stack instance for chaining
     */
    AbstractItemStack skullTexture(String base64);

    /**
     * Sets the skull texture from a URI.
     * <p>
     * Only works for skull items (player heads)
     *
     * @param uri the URI to the texture data
     * @return this item stack instance for chaining
     */
    AbstractItemStack skullTexture(URI uri);

    /**
     * Sets the skull texture using a specific UUID.
     * <p>
     * Only works for skull items (player heads).
     *
     * @param uuid the UUID to use for the texture
     * @return this item stack instance for chaining
     */
    AbstractItemStack skullTextureId(String uuid);

    /**
     * Adds an enchantment to this item with the specified level.
     * <p>
     * This method adds enchantments to the item using the modern Bukkit API.
     *
     * @param enchantment the enchantment to add
     * @param level       the level of the enchantment
     * @return this item stack instance for chaining
     */
    AbstractItemStack enchant(Enchantment enchantment, int level);

    /**
     * Removes an enchantment from this item.
     * <p>
     * This method removes a specific enchantment from the item using the modern Bukkit API.
     *
     * @param enchantment the enchantment to remove
     * @return this item stack instance for chaining
     */
    AbstractItemStack removeEnchant(Enchantment enchantment);

    /**
     * Enables or disables an enchantment glow on the item, without setting an enchantment.
     *
     * @param glow true to add the enchantment glow, false to remove it
     * @return this item stack instance for chaining
     */
    AbstractItemStack enchantmentGlow(boolean glow);

    /**
     * Gets the current durability of this item stack.
     *
     * @return the current durability value in this implementation
     */
    int getDurability();

    /**
     * Sets the durability of this item stack.
     * <p>
     * Durability is the remaining uses before the item is broken.
     *
     * @param durability the current durability to set
     * @return this item stack instance for chaining
     */
    AbstractItemStack durability(int durability);

    /**
     * Gets the max amount of damage that can be dealt to the held item.
     *
     * @return the max damage value
     */
    int getMaxDurability();

    /**
     * Sets the max amount of damage that can be dealt to the held item.
     * <p>
     * The Minecraft client sees an item as broken when the damage is greater
     * than this value.
     *
     * @param value the new max damage value, as an integer
     * @return this item stack instance for chaining
     */
    AbstractItemStack maxDurability(int value);

    /**
     * Sets a list of blocks that this item can be placed on or in.
     *
     * @param blocks blocks this item can be placed on, must not be null
     * @return this item stack instance for chaining
     */
    AbstractItemStack canPlaceOn(Collection<Material> blocks);

    /**
     * Adds a list of blocks that this item can break.
     *
     * @param blocks blocks to add, must not be null
     * @return this item stack instance for chaining
     */
    AbstractItemStack canBreak(Collection<Material> blocks);

    /**
     * Adds a potion effect to this item.
     * <p>
     * This only applies to potion items.
     *
     * @param potionEffectType the type of potion effect
     * @param level            the level/amplifier of the effect
     * @param duration         the duration of the effect in ticks
     * @return this item stack instance for chaining
     */
    AbstractItemStack potionEffect(PotionEffectType potionEffectType, int level, int duration);

    /**
     * Colors this potion or leather armor with the specified RGB color.
     * <p>
     * This only works for potions and leather armor.
     *
     * @param red   the red component of the color (0-255)
     * @param green the green component of the color (0-255)
     * @param blue  the blue component of the color (0-255)
     * @return this item stack instance for chaining
     */
    AbstractItemStack color(int red, int green, int blue);

    /**
     * Colors this potion or leather armor with the specified Chroma color.
     * <p>
     * This only works for potions and leather armor
     *
     * @param color the Chroma color to use
     * @return this item stack instance for chaining
     */
    AbstractItemStack color(Chroma color);

    /**
     * Colors this potion or leather armor with the specified Chroma string notation color
     * <p>
     * This only works for potions and leather armor.
     * It accepts various color formats: hex (FF0000 or #FF0000),
     * RGB (255,0,0), or named colors (RED, BLUE, etc).
     *
     * @param colorValue the color string notation
     * @return this item stack instance for chaining
     */
    AbstractItemStack color(String colorValue);

    /**
     * Gets the custom NBT data as a CompoundTag.
     * <p>
     * This gives direct access to the underlying NBT tag structure for advanced manipulation.
     *
     * @return the CompoundTag containing all custom NBT data for this item
     */
    CompoundTag getCustomData();

    /**
     * Applies a banner component to this item.
     * <p>
     * This method processes the banner configuration and applies patterns
     * to the banner item if the server supports it (1.20.3+).
     *
     * @param metadata the drop metadata for context
     * @param config   the banner configuration
     * @return this item stack instance for chaining
     */
    AbstractItemStack applyBannerComponent(DropMetadata metadata, AbstractItemBannerComponent config);

    /**
     * Unlike the hooks that have defaults, this and the following apply methods are abstract.
     * Every adapter must implement them, even if only by returning this.
     */
    AbstractItemStack applyFoodComponent(AbstractItemFoodComponent config);

    AbstractItemStack applyConsumableComponent(AbstractItemConsumableComponent config);

    AbstractItemStack applyPotionComponent(DropMetadata drop, AbstractItemPotionComponent config);

    AbstractItemStack applyEquippableComponent(AbstractItemEquippableComponent config);

    AbstractItemStack applyUseCooldownComponent(AbstractItemUseCooldownComponent config);

    AbstractItemStack applyToolComponent(AbstractItemToolComponent config);

    AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent config);

    AbstractItemStack applyMobSpawnerComponent(AbstractItemSpawnerComponent config);

    AbstractItemStack applyTrialSpawnerComponent(AbstractItemTrialSpawnerComponent config);

    AbstractItemStack applyTrimComponent(DropMetadata drop, AbstractItemTrimComponent config);

    /**
     * The drop metadata is passed so the implementation has the drop context when it builds the
     * component.
     */
    AbstractItemStack applyBlocksAttacksComponent(DropMetadata drop, AbstractItemBlocksAttacksComponent config);

    AbstractItemStack applyGliderComponent(DropMetadata drop, AbstractItemGliderComponent config);

    AbstractItemStack applyRepairableComponent(DropMetadata drop, AbstractItemRepairableComponent config);

    /**
     * The default does nothing and returns this unchanged. An adapter that does not override it
     * silently ignores death protection settings rather than failing, so configured values are
     * simply lost on that adapter.
     */
    default AbstractItemStack applyDeathProtectionComponent(DropMetadata drop, AbstractItemDeathProtectionComponent config) {
        return this;
    }

    /**
     * The default is a no-op. AbstractItemCustomModelDataComponent.apply calls only this method,
     * so structured custom model data has no effect on an adapter unless that adapter overrides
     * it. The integer modelData setter is a separate path and is not affected.
     */
    default AbstractItemStack applyCustomModelDataComponent(DropMetadata drop, AbstractItemCustomModelDataComponent config) {
        return this;
    }

    /**
     * Adds a custom NBT tag to this item with the specified key and tag.
     * <p>
     * This allows for storing plugin-specific data within the item.
     *
     * @param key the key to identify this custom data
     * @param tag the NBT tag to store
     * @return this item stack instance for chaining
     */
    AbstractItemStack customData(String key, Tag tag);

    /**
     * Adds custom NBT data to this item by replacing all custom data with the specified CompoundTag.
     * <p>
     * This will completely replace any existing custom data with the data from the provided tag.
     *
     * @param tag the CompoundTag containing the custom data to set
     * @return this item stack instance for chaining
     */
    AbstractItemStack customData(CompoundTag tag);

    /**
     * Adds a Mythic Item Type NBT tag to this item.
     * <p>
     * This sets the item type identifier used by Mythic to recognize
     * which custom item this represents.
     *
     * @param type the mythic item type identifier
     * @return this item stack instance for chaining
     */
    AbstractItemStack mythicItemType(String type);

    /**
     * Gets the Mythic Item Type of this item.
     * <p>
     * Retrieves the custom NBT tag that identifies what type
     * of mythic item this represents.
     *
     * @return the mythic item type, or empty Optional if not found
     */
    Optional<String> getMythicItemType();

    /**
     * Adds a Mythic Item Version NBT tag to this item.
     * <p>
     * Mythic Item Versions are explicitly used by MythicMobs to enable
     * automatic updating of Mythic ItemStacks. An item is automatically
     * updated if the version is differs from the current version in-game.
     * Updates are done the next time the item is loaded by a player,
     * including when the player is loading their inventory from disk.
     *
     * @param version the mythic item version
     * @return this item stack instance for chaining
     */
    AbstractItemStack mythicItemVersion(int version);

    /**
     * Gets the Mythic Item Version of this item.
     * <p>
     * Mythic Item Versions are explicitly used by MythicMobs to enable
     * automatic updating of Mythic ItemStacks. An item is automatically
     * updated if the version is differs from the current version in-game.
     *
     * @return the mythic item version, or empty Optional if not found
     * @see #mythicItemVersion(int)
     */
    Optional<Integer> getMythicItemVersion();

    /**
     * Adds an NBT tag to this item to prevent it from being enchanted, for the vanilla
     * enchanting table
     *
     * @return this item stack instance for chaining
     */
    AbstractItemStack preventEnchanting();

    /**
     * Adds an NBT tag to this item to prevent using this item in an anvil to repair items
     *
     * @return this item stack instance for chaining
     */
    AbstractItemStack preventRepairingWith();

    /**
     * Adds an NBT tag to this item to prevent it from being used in any 2x2 or 3x3 crafting
     * table recipes. This does not include anvil and other non-crafting grids.
     *
     * @return this item stack instance for chaining
     */
    AbstractItemStack preventCraftingWith();

    /**
     * Adds an NBT tag to this item to prevent using this item in a smithing table
     *
     * @return this item stack instance for chaining
     */
    AbstractItemStack preventSmithingWith();

    /**
     * Add a UUID to this item. This can be later retrieved by calling {@link #getUUID()}
     *
     * @param uuid the UUID
     * @return this item stack instance for chaining
     */
    AbstractItemStack UUID(UUID uuid);

    /**
     * Result here will be consistent for a single AbstractItemStack.
     *
     * @return the UUID, or null if not set
     */
    UUID getUUID();

    /**
     * Stores a timestamp in milliseconds on the item. getTimestamp reads the same value back.
     */
    AbstractItemStack timestamp(long millis);

    long getTimestamp();

    /**
     * Sets the item model for this item stack.
     * <p>
     * This allows for specifying a custom item model, which can be defined in item model definitions.
     *
     * @param key the NamespacedKey representing the item model
     * @return this item stack instance for chaining
     */
    AbstractItemStack itemModel(NamespacedKey key);

    /**
     * Gets the item model for this item stack.
     *
     * @return the NamespacedKey representing the item model, or null if not set
     */
    NamespacedKey getItemModel();

    /**
     * Check if another item stack shares similar items metadata with this one
     * <ul>
     *     <li>Display Name: Yes</li>
     *     <li>Material: Yes</li>
     *     <li>Amount: no</li>
     *     <li>lore: Yes</li>
     *     <li>Possibly more are supported for different item types</li>
     * </ul>
     *
     * @param other the other ItemStack to compare
     * @return true if similar
     */
    boolean isSimilar(AbstractItemStack other);

    /**
     * Clones this item stack
     *
     * @return the cloned AbstractItemStack instance
     */
    AbstractItemStack copy();

    /**
     * Applies a block state component to this item stack.
     *
     * @param metadata the drop metadata for context
     * @param config   the block state configuration
     * @return this item stack instance for chaining
     */
    AbstractItemStack applyBlockStateComponent(DropMetadata metadata, AbstractItemBlockStateComponent config);

    /**
     * Applies attack range component to this item stack.
     *
     * @param metadata the drop metadata for context
     * @param config   the attack range configuration
     * @return this item stack instance for chaining
     */
    AbstractItemStack applyAttackRangeComponent(DropMetadata metadata, AbstractItemAttackRangeComponent config);

    /**
     * Applies an enchantable component to this item stack.
     * <p>
     * This sets the enchantability value for the item, which affects
     * how well the item can be enchanted by the vanilla enchanting table.
     *
     * @param metadata the drop metadata for context
     * @param config   the enchantable configuration
     * @return this item stack instance for chaining
     */
    default AbstractItemStack applyEnchantableComponent(DropMetadata metadata, AbstractItemEnchantableComponent config) {
        // A no-op default, like the other component hooks below. Unsupported components are
        // dropped quietly, and the caller still gets the same instance back for chaining.
        return this;
    }

    /**
     * No-op default: weapon settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyWeaponComponent(DropMetadata metadata, AbstractItemWeaponComponent config) {
        return this;
    }

    /**
     * No-op default: kinetic weapon settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyKineticWeaponComponent(DropMetadata metadata, AbstractItemKineticWeaponComponent config) {
        return this;
    }

    /**
     * No-op default: use-remainder settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyUseRemainderComponent(DropMetadata metadata, AbstractItemUseRemainderComponent config) {
        return this;
    }

    /**
     * No-op default: jukebox-playable settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyJukeboxPlayableComponent(DropMetadata metadata, AbstractItemJukeboxPlayableComponent config) {
        return this;
    }

    /**
     * No-op default: note block sound settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyNoteBlockSoundComponent(DropMetadata metadata, AbstractItemNoteBlockSoundComponent config) {
        return this;
    }

    /**
     * No-op default: instrument settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyInstrumentComponent(DropMetadata metadata, AbstractItemInstrumentComponent config) {
        return this;
    }

    /**
     * No-op default: lodestone tracker settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyLodestoneTrackerComponent(DropMetadata metadata, AbstractItemLodestoneTrackerComponent config) {
        return this;
    }

    /**
     * No-op default: break sound settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyBreakSoundComponent(DropMetadata metadata, AbstractItemBreakSoundComponent config) {
        return this;
    }

    /**
     * No-op default: pot decoration settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyPotDecorationsComponent(DropMetadata metadata, AbstractItemPotDecorationsComponent config) {
        return this;
    }

    /**
     * No-op default: ominous bottle amplifier settings are ignored unless an adapter overrides
     * this.
     */
    default AbstractItemStack applyOminousBottleAmplifierComponent(DropMetadata metadata, AbstractItemOminousBottleAmplifierComponent config) {
        return this;
    }

    /**
     * No-op default: bucket entity data settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyBucketEntityDataComponent(DropMetadata metadata, AbstractItemBucketEntityDataComponent config) {
        return this;
    }

    /**
     * No-op default: piercing weapon settings are ignored unless an adapter overrides this.
     */
    default AbstractItemStack applyPiercingWeaponComponent(DropMetadata metadata, AbstractItemPiercingWeaponComponent config) {
        return this;
    }
}
