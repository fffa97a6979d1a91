/*
 * Implements the AbstractItemStack contract as an inert holder of a DropTable, so a drop table can
 * be passed wherever an item stack is expected. The only state is the final dropTable field, and
 * Lombok's @Data derives the one-argument constructor, getDropTable, equals, hashCode and toString
 * from it. Every mutator ignores its arguments: most return this so a fluent chain keeps going,
 * while setName, name(Component), skullTexture(URI), skullTextureId and every apply...Component
 * method return null. Every other getter reports a fixed value (zero, false, empty, null or
 * Optional.empty) no matter what was set before, and copy() wraps the same table in a new
 * instance.
 */
package io.lumine.mythic.core.items;

import io.lumine.mythic.api.adapters.AbstractAttributeModifier;
import io.lumine.mythic.api.adapters.AbstractItemFlag;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.items.components.AbstractItemAttackRangeComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBannerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlockStateComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemBlocksAttacksComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemDeathProtectionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemEquippableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemFoodComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemGliderComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemPotionComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemRepairableComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemToolComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTooltipComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrialSpawnerComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemTrimComponent;
import io.lumine.mythic.api.adapters.items.components.AbstractItemUseCooldownComponent;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.Data;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

// Placeholder item stack standing in for a drop table; item properties are ignored.
@Data
public class RandomTableItem implements AbstractItemStack  {
	private final DropTable dropTable;

	@Override
	@Nullable
	public String getName() {
		// Gives a non-null empty name despite the Nullable annotation, while name() below gives
		// null, so the string and Component forms signal absence differently.
		return "";
	}

	@Override
	public Component name() {
		return null;
	}

	@Override
	public AbstractItemStack setName(@Nullable String name) {
		// Returns null rather than this, unlike setLore and most other mutators, so calling
		// another method on the result throws NullPointerException.
		return null;
	}

	@Override
	public AbstractItemStack name(Component component) {
		return null;
	}

	@Override
	@Nullable
	public Collection<String> getLore() {
		// List.of() is immutable, so a caller that tries to add lore to the returned collection
		// gets UnsupportedOperationException.
		return List.of();
	}

	@Override
	public Collection<Component> lore() {
		return List.of();
	}

	@Override
	public AbstractItemStack setLore(List<String> list) {
		// The lore setters drop the list and return this, so getLore and lore() stay empty
		// afterwards.
		return this;
	}

	@Override
	public AbstractItemStack lore(List<Component> list) {
		return this;
	}

	@Override
	public AbstractItemStack loreText(List<String> list) {
		return this;
	}

	@Override
	public AbstractItemStack clearLore() {
		return this;
	}

	@Override
	public int getAmount() {
		// Always zero, whatever amount(int) received earlier, because there is no field to store
		// it in.
		return 0;
	}

	@Override
	public AbstractItemStack amount(int amount) {
		return this;
	}

	@Override
	public int getData() {
		return 0;
	}

	@Override
	public AbstractItemStack data(int data) {
		return this;
	}

	@Override
	public boolean isBreakable() {
		return false;
	}

	@Override
	public AbstractItemStack breakable(boolean breakable) {
		return this;
	}

	@Override
	public AbstractItemStack hideAll() {
		return this;
	}

	@Override
	public AbstractItemStack flags(Collection<AbstractItemFlag> collection) {
		return this;
	}

	@Override
	public int getRepairCost() {
		return 0;
	}

	@Override
	public AbstractItemStack repairCost(int repairCost) {
		return this;
	}

	@Override
	public int getMaxStackSize() {
		// Zero as well, so any arithmetic that divides by or compares against the maximum stack
		// size sees zero capacity.
		return 0;
	}

	@Override
	public AbstractItemStack maxStackSize(int maxStackSize) {
		return this;
	}

	@Override
	public int getModelData() {
		return 0;
	}

	@Override
	public AbstractItemStack modelData(int modelData) {
		return this;
	}

	@Override
	public AbstractItemStack addAttributeModifier(AbstractAttributeModifier abstractAttributeModifier) {
		return this;
	}

	@Override
	public AbstractItemStack skullOwner(String username) {
		return this;
	}

	@Override
	public AbstractItemStack skullOwner(String username, UUID uuid) {
		return this;
	}

	@Override
	public AbstractItemStack skullTexture(String texture) {
		return this;
	}

	@Override
	public AbstractItemStack skullTexture(URI url) {
		// Unlike skullTexture(String) just above, the URI overload returns null, so a chain cannot
		// continue past it.
		return null;
	}

	@Override
	public BukkitItemStack skullTextureId(String id) {
		// Declared to return BukkitItemStack, which this class is not, and returns null.
		return null;
	}

	@Override
	public AbstractItemStack enchant(Enchantment enchantment, int level) {
		return this;
	}

	@Override
	public AbstractItemStack removeEnchant(Enchantment enchantment) {
		return this;
	}

	@Override
	public AbstractItemStack enchantmentGlow(boolean glow) {
		return this;
	}

	@Override
	public int getDurability() {
		return 0;
	}

	@Override
	public AbstractItemStack durability(int durability) {
		return this;
	}

	@Override
	public int getMaxDurability() {
		return 0;
	}

	@Override
	public AbstractItemStack maxDurability(int maxDurability) {
		return this;
	}

	@Override
	public AbstractItemStack canPlaceOn(Collection<Material> collection) {
		return this;
	}

	@Override
	public AbstractItemStack canBreak(Collection<Material> collection) {
		return this;
	}

	@Override
	public AbstractItemStack potionEffect(PotionEffectType potionEffectType, int duration, int amplifier) {
		return this;
	}

	@Override
	public AbstractItemStack color(int red, int green, int blue) {
		return this;
	}

	@Override
	public AbstractItemStack color(Chroma chroma) {
		return this;
	}

	@Override
	public AbstractItemStack color(String color) {
		return this;
	}

	@Override
	public CompoundTag getCustomData() {
		// Always null; the two customData setters further down return this without storing the
		// tag.
		return null;
	}

	@Override
	public AbstractItemStack applyBannerComponent(DropMetadata dropMetadata, AbstractItemBannerComponent abstractItemBannerComponent) {
		// Each apply...Component method, here and the two at the end of the class, ignores its
		// metadata and component and returns null instead of this.
		return null;
	}

	@Override
	public AbstractItemStack applyFoodComponent(AbstractItemFoodComponent abstractItemFoodComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyConsumableComponent(AbstractItemConsumableComponent abstractItemConsumableComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyPotionComponent(DropMetadata dropMetadata, AbstractItemPotionComponent abstractItemPotionComponent) {
		return null;
	}

	@Override
	public ItemComponentBukkitItemStack applyEquippableComponent(AbstractItemEquippableComponent abstractItemEquippableComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyUseCooldownComponent(AbstractItemUseCooldownComponent abstractItemUseCooldownComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyToolComponent(AbstractItemToolComponent abstractItemToolComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyTooltipComponent(AbstractItemTooltipComponent abstractItemTooltipComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyMobSpawnerComponent(AbstractItemSpawnerComponent abstractItemSpawnerComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyTrialSpawnerComponent(AbstractItemTrialSpawnerComponent abstractItemTrialSpawnerComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyTrimComponent(DropMetadata dropMetadata, AbstractItemTrimComponent abstractItemTrimComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyBlocksAttacksComponent(DropMetadata dropMetadata, AbstractItemBlocksAttacksComponent abstractItemBlocksAttacksComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyGliderComponent(DropMetadata dropMetadata, AbstractItemGliderComponent abstractItemGliderComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyRepairableComponent(DropMetadata dropMetadata, AbstractItemRepairableComponent abstractItemRepairableComponent) {
		return null;
	}

	@Override
	public AbstractItemStack applyDeathProtectionComponent(DropMetadata dropMetadata, AbstractItemDeathProtectionComponent abstractItemDeathProtectionComponent) {
		return null;
	}

	@Override
	public AbstractItemStack customData(String key, Tag tag) {
		return this;
	}

	@Override
	public AbstractItemStack customData(CompoundTag compoundTag) {
		return this;
	}

	@Override
	public AbstractItemStack mythicItemType(String itemType) {
		return this;
	}

	@Override
	public Optional<String> getMythicItemType() {
		// Empty because mythicItemType(String) keeps nothing; getMythicItemVersion behaves the
		// same way for mythicItemVersion(int).
		return Optional.empty();
	}

	@Override
	public AbstractItemStack mythicItemVersion(int itemVersion) {
		return this;
	}

	@Override
	public Optional<Integer> getMythicItemVersion() {
		return Optional.empty();
	}

	@Override
	public AbstractItemStack preventEnchanting() {
		return this;
	}

	@Override
	public AbstractItemStack preventRepairingWith() {
		return this;
	}

	@Override
	public AbstractItemStack preventCraftingWith() {
		return this;
	}

	@Override
	public AbstractItemStack preventSmithingWith() {
		return this;
	}

	@Override
	public AbstractItemStack UUID(UUID uuid) {
		return this;
	}

	@Override
	@Nullable
	public UUID getUUID() {
		// Null regardless of any earlier UUID(uuid) call, matching the Nullable annotation.
		return null;
	}

	@Override
	public AbstractItemStack timestamp(long time) {
		return this;
	}

	@Override
	public long getTimestamp() {
		// Zero regardless of timestamp(long), since no time is recorded.
		return 0;
	}

	@Override
	@Nullable
	public RandomTableItem itemModel(NamespacedKey namespacedKey) {
		// Narrows the return type to RandomTableItem and returns this despite the Nullable mark,
		// yet getItemModel below still returns null.
		return this;
	}

	@Override
	public NamespacedKey getItemModel() {
		return null;
	}

	@Override
	public boolean isSimilar(AbstractItemStack abstractItemStack) {
		// Returns false even when compared with itself or with a wrapper of an equal table,
		// whereas the Lombok equals compares the tables.
		return false;
	}

	@Override
	public AbstractItemStack copy() {
		// Creates a new wrapper around the same DropTable reference; the table is not duplicated,
		// so a change made to it is seen through both the original and the copy.
		return new RandomTableItem(this.dropTable);
	}

    @Override
    public AbstractItemStack applyBlockStateComponent(DropMetadata dropMetadata, AbstractItemBlockStateComponent component) {
        // Follows the same pattern as the other apply methods: the metadata and component are
        // ignored and null is returned.
        return null;
    }

    @Override
    public AbstractItemStack applyAttackRangeComponent(DropMetadata dropMetadata, AbstractItemAttackRangeComponent abstractItemAttackRangeComponent) {
        return null;
    }
}
