// Stand-in for the server API (org.bukkit.inventory.meta.ItemMeta): an item's name, lore,
// enchantments, flags, custom model data and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

import net.kyori.adventure.text.Component;

public interface ItemMeta extends Cloneable, PersistentDataHolder {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    Component displayName();

    void displayName(Component displayName);

    boolean hasItemName();

    Component itemName();

    void itemName(Component name);

    String getItemName();

    void setItemName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    List<Component> lore();

    void lore(List<? extends Component> lore);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    boolean hasEnchants();

    boolean hasEnchant(Enchantment ench);

    int getEnchantLevel(Enchantment ench);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment ench);

    void removeEnchantments();

    boolean hasConflictingEnchant(Enchantment ench);

    void addItemFlags(ItemFlag... itemFlags);

    void removeItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    boolean hasItemModel();

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    boolean hasEnchantmentGlintOverride();

    Boolean getEnchantmentGlintOverride();

    void setEnchantmentGlintOverride(Boolean override);

    boolean isHideTooltip();

    void setHideTooltip(boolean hideTooltip);

    boolean hasMaxStackSize();

    int getMaxStackSize();

    void setMaxStackSize(Integer max);

    boolean isFireResistant();

    void setFireResistant(boolean fireResistant);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean hasRarity();

    org.bukkit.inventory.ItemRarity getRarity();

    void setRarity(org.bukkit.inventory.ItemRarity rarity);

    boolean hasFood();

    org.bukkit.inventory.meta.components.FoodComponent getFood();

    void setFood(org.bukkit.inventory.meta.components.FoodComponent food);

    boolean hasTool();

    org.bukkit.inventory.meta.components.ToolComponent getTool();

    void setTool(org.bukkit.inventory.meta.components.ToolComponent tool);

    boolean hasEquippable();

    org.bukkit.inventory.meta.components.EquippableComponent getEquippable();

    void setEquippable(org.bukkit.inventory.meta.components.EquippableComponent equippable);

    boolean hasUseCooldown();

    org.bukkit.inventory.meta.components.UseCooldownComponent getUseCooldown();

    void setUseCooldown(org.bukkit.inventory.meta.components.UseCooldownComponent cooldown);

    boolean hasAttributeModifiers();

    com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> getAttributeModifiers();

    java.util.Collection<org.bukkit.attribute.AttributeModifier> getAttributeModifiers(org.bukkit.attribute.Attribute attribute);

    boolean addAttributeModifier(org.bukkit.attribute.Attribute attribute, org.bukkit.attribute.AttributeModifier modifier);

    void setAttributeModifiers(com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> attributeModifiers);

    boolean removeAttributeModifier(org.bukkit.attribute.Attribute attribute);

    boolean removeAttributeModifier(org.bukkit.attribute.Attribute attribute, org.bukkit.attribute.AttributeModifier modifier);

    String getAsString();

    ItemMeta clone();
}
