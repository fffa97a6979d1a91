// Stand-in for the server API (ItemMeta): an item's name, lore, enchantments, flags, custom model
// data, unbreakable, damage and persistent data, in memory.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.persistence.PersistentDataContainer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class StubItemMeta implements Damageable, org.bukkit.inventory.meta.Repairable {

    private String displayName;
    private String itemName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private Boolean glintOverride;
    private NamespacedKey itemModel;
    private boolean hideTooltip;
    private Integer maxStackSize;
    private boolean fireResistant;
    private int damage;
    private StubPersistentDataContainer container = new StubPersistentDataContainer();
    /** The data of the later components and of the meta kinds (trim, stored enchants, ...), by name. */
    protected Map<String, Object> extra = new LinkedHashMap<>();

    public StubItemMeta() {
    }

    /** Copies the common fields of another meta, as when a meta is converted for another material. */
    public StubItemMeta(StubItemMeta meta) {
        this.displayName = meta.displayName;
        this.itemName = meta.itemName;
        this.lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
        this.customModelData = meta.customModelData;
        this.enchants = new LinkedHashMap<>(meta.enchants);
        this.flags = flagCopy(meta.flags);
        this.unbreakable = meta.unbreakable;
        this.glintOverride = meta.glintOverride;
        this.itemModel = meta.itemModel;
        this.hideTooltip = meta.hideTooltip;
        this.maxStackSize = meta.maxStackSize;
        this.fireResistant = meta.fireResistant;
        this.damage = meta.damage;
        this.container = meta.container.copy();
        this.extra = copyExtra(meta.extra);
    }

    private static Set<ItemFlag> flagCopy(Set<ItemFlag> flags) {
        return flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
    }

    /** True when nothing is set, so an item with this meta has no meta. */
    public boolean isEmpty() {
        return displayName == null && itemName == null && lore == null && customModelData == null && enchants.isEmpty()
                && flags.isEmpty() && !unbreakable && glintOverride == null && itemModel == null && !hideTooltip && maxStackSize == null && !fireResistant && damage == 0 && container.isEmpty() && extra.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasItemName() {
        return itemName != null && !itemName.isEmpty();
    }

    @Override
    public String getItemName() {
        return itemName == null ? "" : itemName;
    }

    @Override
    public void setItemName(String name) {
        this.itemName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        Integer level = enchants.get(ench);
        return level == null ? 0 : level;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        if (ignoreLevelRestriction || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
            Integer old = enchants.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void removeEnchantments() {
        enchants.clear();
    }

    @Override
    public boolean hasConflictingEnchant(Enchantment ench) {
        for (Enchantment enchant : enchants.keySet()) {
            if (enchant.conflictsWith(ench)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(flagCopy(flags));
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    private static Component fromLegacy(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text);
    }

    /**
     * Components pass through legacy section-sign text here, so anything that format cannot hold,
     * such as click and hover events or fonts, is lost when a name or lore line is set; Paper
     * keeps the component itself.
     */
    private static String toLegacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    @Override
    public Component displayName() {
        return displayName == null ? null : fromLegacy(displayName);
    }

    @Override
    public void displayName(Component displayName) {
        setDisplayName(displayName == null ? null : toLegacy(displayName));
    }

    @Override
    public Component itemName() {
        return itemName == null ? null : fromLegacy(itemName);
    }

    @Override
    public void itemName(Component name) {
        setItemName(name == null ? null : toLegacy(name));
    }

    @Override
    public List<Component> lore() {
        if (lore == null) {
            return null;
        }
        List<Component> list = new ArrayList<>();
        for (String line : lore) {
            list.add(fromLegacy(line));
        }
        return list;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        if (lore == null) {
            setLore(null);
            return;
        }
        List<String> lines = new ArrayList<>();
        for (Component line : lore) {
            lines.add(toLegacy(line));
        }
        setLore(lines);
    }

    @Override
    public boolean isHideTooltip() {
        return hideTooltip;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public boolean hasMaxStackSize() {
        return maxStackSize != null;
    }

    @Override
    public int getMaxStackSize() {
        if (maxStackSize == null) {
            throw new IllegalStateException("We don't have max_stack_size! Check hasMaxStackSize first!");
        }
        return maxStackSize;
    }

    @Override
    public void setMaxStackSize(Integer max) {
        if (max != null && (max <= 0 || max > 99)) {
            throw new IllegalArgumentException("Max stack size must be between 1 and 99");
        }
        this.maxStackSize = max;
    }

    @Override
    public boolean isFireResistant() {
        return fireResistant;
    }

    @Override
    public void setFireResistant(boolean fireResistant) {
        this.fireResistant = fireResistant;
    }

    @Override
    public boolean hasItemModel() {
        return itemModel != null;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glintOverride != null;
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        if (glintOverride == null) {
            throw new IllegalStateException("We don't have an enchantment glint override! Check hasEnchantmentGlintOverride first!");
        }
        return glintOverride;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glintOverride = override;
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = Math.max(0, damage);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public StubItemMeta clone() {
        try {
            StubItemMeta clone = (StubItemMeta) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchants = new LinkedHashMap<>(enchants);
            clone.flags = flagCopy(flags);
            clone.container = container.copy();
            // Component objects held in extra are not copied, so a clone shares them with the
            // original, whereas the server's clone copies them.
            clone.extra = copyExtra(extra);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StubItemMeta other = (StubItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(itemName, other.itemName)
                && Objects.equals(lore, other.lore) && Objects.equals(customModelData, other.customModelData)
                && enchants.equals(other.enchants) && flags.equals(other.flags) && unbreakable == other.unbreakable
                && Objects.equals(glintOverride, other.glintOverride) && Objects.equals(itemModel, other.itemModel)
                && hideTooltip == other.hideTooltip && Objects.equals(maxStackSize, other.maxStackSize) && fireResistant == other.fireResistant
                && damage == other.damage && container.equals(other.container) && extra.equals(other.extra);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, itemName, lore, customModelData, enchants, flags, unbreakable, glintOverride, itemModel, hideTooltip, maxStackSize, fireResistant, damage, container, extra);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ItemMeta{");
        if (displayName != null) {
            sb.append("display-name=").append(displayName).append(", ");
        }
        if (lore != null) {
            sb.append("lore=").append(lore).append(", ");
        }
        if (!enchants.isEmpty()) {
            sb.append("enchants=").append(enchants).append(", ");
        }
        if (customModelData != null) {
            sb.append("custom-model-data=").append(customModelData).append(", ");
        }
        if (!flags.isEmpty()) {
            sb.append("flags=").append(flags).append(", ");
        }
        if (unbreakable) {
            sb.append("unbreakable, ");
        }
        if (damage != 0) {
            sb.append("damage=").append(damage).append(", ");
        }
        if (!container.isEmpty()) {
            sb.append("pdc=").append(container.getKeys()).append(", ");
        }
        if (!extra.isEmpty()) {
            sb.append(extra).append(", ");
        }
        return sb.append('}').toString().replace(", }", "}");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<String, Object> copyExtra(Map<String, Object> from) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object v = e.getValue();
            if (v instanceof com.google.common.collect.Multimap) {
                v = com.google.common.collect.LinkedHashMultimap.create((com.google.common.collect.Multimap) v);
            } else if (v instanceof List) {
                v = new ArrayList<>((List) v);
            } else if (v instanceof Map) {
                v = new LinkedHashMap<>((Map) v);
            }
            copy.put(e.getKey(), v);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    protected <T> T extra(String key) {
        return (T) extra.get(key);
    }

    protected void extra(String key, Object value) {
        if (value == null) {
            extra.remove(key);
        } else {
            extra.put(key, value);
        }
    }

    // Repairable

    @Override
    public boolean hasRepairCost() {
        return extra.containsKey("repairCost");
    }

    @Override
    public int getRepairCost() {
        Integer cost = extra("repairCost");
        return cost == null ? 0 : cost;
    }

    @Override
    public void setRepairCost(int cost) {
        extra("repairCost", cost == 0 ? null : cost);
    }

    // Damageable: max damage

    @Override
    public boolean hasMaxDamage() {
        return extra.containsKey("maxDamage");
    }

    @Override
    public int getMaxDamage() {
        Integer max = extra("maxDamage");
        if (max == null) {
            throw new IllegalStateException("We don't have max_damage! Check hasMaxDamage first!");
        }
        return max;
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        extra("maxDamage", maxDamage);
    }

    // components

    @Override
    public boolean hasRarity() {
        return extra.containsKey("rarity");
    }

    @Override
    public org.bukkit.inventory.ItemRarity getRarity() {
        org.bukkit.inventory.ItemRarity rarity = extra("rarity");
        if (rarity == null) {
            throw new IllegalStateException("We don't have rarity! Check hasRarity first!");
        }
        return rarity;
    }

    @Override
    public void setRarity(org.bukkit.inventory.ItemRarity rarity) {
        extra("rarity", rarity);
    }

    @Override
    public boolean hasFood() {
        return extra.containsKey("food");
    }

    @Override
    public org.bukkit.inventory.meta.components.FoodComponent getFood() {
        // The stored component itself comes back, so changing it changes this meta without calling
        // setFood; the server hands out a copy. The tool, equippable and use-cooldown getters
        // below behave the same way.
        org.bukkit.inventory.meta.components.FoodComponent food = extra("food");
        return food != null ? food : new StubItemComponents.Food();
    }

    @Override
    public void setFood(org.bukkit.inventory.meta.components.FoodComponent food) {
        extra("food", food);
    }

    @Override
    public boolean hasTool() {
        return extra.containsKey("tool");
    }

    @Override
    public org.bukkit.inventory.meta.components.ToolComponent getTool() {
        org.bukkit.inventory.meta.components.ToolComponent tool = extra("tool");
        return tool != null ? tool : new StubItemComponents.Tool();
    }

    @Override
    public void setTool(org.bukkit.inventory.meta.components.ToolComponent tool) {
        extra("tool", tool);
    }

    @Override
    public boolean hasEquippable() {
        return extra.containsKey("equippable");
    }

    @Override
    public org.bukkit.inventory.meta.components.EquippableComponent getEquippable() {
        org.bukkit.inventory.meta.components.EquippableComponent equippable = extra("equippable");
        return equippable != null ? equippable : new StubItemComponents.Equippable();
    }

    @Override
    public void setEquippable(org.bukkit.inventory.meta.components.EquippableComponent equippable) {
        extra("equippable", equippable);
    }

    @Override
    public boolean hasUseCooldown() {
        return extra.containsKey("useCooldown");
    }

    @Override
    public org.bukkit.inventory.meta.components.UseCooldownComponent getUseCooldown() {
        org.bukkit.inventory.meta.components.UseCooldownComponent cooldown = extra("useCooldown");
        return cooldown != null ? cooldown : new StubItemComponents.UseCooldown();
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.meta.components.UseCooldownComponent cooldown) {
        extra("useCooldown", cooldown);
    }

    // attribute modifiers

    private com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> modifiers(boolean create) {
        com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> map = extra("attributeModifiers");
        if (map == null && create) {
            map = com.google.common.collect.LinkedHashMultimap.create();
            extra.put("attributeModifiers", map);
        }
        return map;
    }

    @Override
    public boolean hasAttributeModifiers() {
        com.google.common.collect.Multimap<?, ?> map = modifiers(false);
        return map != null && !map.isEmpty();
    }

    @Override
    public com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> getAttributeModifiers() {
        com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> map = modifiers(false);
        return map == null ? null : com.google.common.collect.ImmutableMultimap.copyOf(map);
    }

    @Override
    public java.util.Collection<org.bukkit.attribute.AttributeModifier> getAttributeModifiers(org.bukkit.attribute.Attribute attribute) {
        com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> map = modifiers(false);
        return map == null ? null : new ArrayList<>(map.get(attribute));
    }

    @Override
    public boolean addAttributeModifier(org.bukkit.attribute.Attribute attribute, org.bukkit.attribute.AttributeModifier modifier) {
        com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> map = modifiers(true);
        for (org.bukkit.attribute.AttributeModifier existing : map.values()) {
            if (existing.getKey().equals(modifier.getKey())) {
                throw new IllegalArgumentException("Cannot register AttributeModifier. Modifier is already applied! " + modifier);
            }
        }
        return map.put(attribute, modifier);
    }

    @Override
    public void setAttributeModifiers(com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> attributeModifiers) {
        extra.remove("attributeModifiers");
        if (attributeModifiers != null && !attributeModifiers.isEmpty()) {
            extra.put("attributeModifiers", com.google.common.collect.LinkedHashMultimap.create(attributeModifiers));
        }
    }

    @Override
    public boolean removeAttributeModifier(org.bukkit.attribute.Attribute attribute) {
        com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> map = modifiers(false);
        // When the last modifier is removed, the empty map stays in extra, so
        // getAttributeModifiers then gives an empty result where the server gives null.
        // hasAttributeModifiers still says false.
        return map != null && !map.removeAll(attribute).isEmpty();
    }

    @Override
    public boolean removeAttributeModifier(org.bukkit.attribute.Attribute attribute, org.bukkit.attribute.AttributeModifier modifier) {
        com.google.common.collect.Multimap<org.bukkit.attribute.Attribute, org.bukkit.attribute.AttributeModifier> map = modifiers(false);
        return map != null && map.remove(attribute, modifier);
    }

    @Override
    public String getAsString() {
        // Gives the toString summary above, not the component string that the server returns,
        // which is usable in a give command.
        return toString();
    }
}
