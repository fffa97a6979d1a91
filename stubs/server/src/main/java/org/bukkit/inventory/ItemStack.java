// Stand-in for the server API (org.bukkit.inventory.ItemStack): a type, an amount and the item's meta.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ItemStack implements Cloneable {

    private Material type = Material.AIR;
    private int amount = 0;
    private ItemMeta meta;

    protected ItemStack() {
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    /**
     * A null type becomes AIR here, while the server API rejects a null material with an
     * IllegalArgumentException.
     */
    public ItemStack(Material type, int amount) {
        this.type = type == null ? Material.AIR : type;
        this.amount = amount;
    }

    public ItemStack(Material type, int amount, short damage) {
        this(type, amount);
        if (damage != 0) {
            setDurability(damage);
        }
    }

    public ItemStack(ItemStack stack) throws IllegalArgumentException {
        if (stack == null) {
            throw new IllegalArgumentException("Cannot copy null stack");
        }
        this.type = stack.getType();
        this.amount = stack.getAmount();
        if (stack.hasItemMeta()) {
            setItemMeta0(stack.getItemMeta(), type);
        }
    }

    public static ItemStack of(Material type) {
        return new ItemStack(type);
    }

    public static ItemStack of(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    public static ItemStack empty() {
        return new ItemStack();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        // Null again falls back to AIR instead of being rejected as it is by the server API.
        this.type = type == null ? Material.AIR : type;
        if (this.meta != null) {
            this.meta = Bukkit.getItemFactory().asMetaFor(meta, this.type);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemStack add() {
        return add(1);
    }

    public ItemStack add(int qty) {
        setAmount(Math.min(getMaxStackSize(), amount + qty));
        return this;
    }

    public ItemStack subtract() {
        return subtract(1);
    }

    public ItemStack subtract(int qty) {
        setAmount(Math.max(0, amount - qty));
        return this;
    }

    /**
     * Unlike the server API, which returns the item's translated name with a hover event showing
     * the item, this builds plain bracketed text from the enum name when no display name is set:
     * DIAMOND_SWORD gives "diamond sword", then "Diamond sword", then "[Diamond sword]".
     */
    public Component displayName() {
        ItemMeta itemMeta = getItemMeta();
        Component name;
        if (itemMeta != null && itemMeta.hasDisplayName()) {
            name = LegacyComponentSerializer.legacySection().deserialize(itemMeta.getDisplayName());
        } else {
            String words = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
            name = Component.text(Character.toUpperCase(words.charAt(0)) + words.substring(1));
        }
        return Component.text("[").append(name).append(Component.text("]"));
    }

    public List<Component> lore() {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta == null || !itemMeta.hasLore()) {
            return null;
        }
        List<Component> lore = new ArrayList<>();
        for (String line : itemMeta.getLore()) {
            lore.add(LegacyComponentSerializer.legacySection().deserialize(line));
        }
        return lore;
    }

    public void lore(List<? extends Component> lore) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta != null) {
            itemMeta.lore(lore);
            setItemMeta(itemMeta);
        }
    }

    public byte[] serializeAsBytes() {
        return Bukkit.getUnsafe().serializeItem(this);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        return Bukkit.getUnsafe().deserializeItem(bytes);
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public int getMaxStackSize() {
        if (meta != null && meta.hasMaxStackSize()) {
            return meta.getMaxStackSize();
        }
        return type.getMaxStackSize();
    }

    public short getDurability() {
        ItemMeta meta = getItemMeta();
        return meta instanceof Damageable ? (short) ((Damageable) meta).getDamage() : 0;
    }

    public void setDurability(short durability) {
        ItemMeta meta = getItemMeta();
        if (meta instanceof Damageable) {
            ((Damageable) meta).setDamage(durability);
            setItemMeta(meta);
        }
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || Bukkit.getItemFactory().equals(getItemMeta(), stack.getItemMeta()));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemStack)) {
            return false;
        }
        ItemStack stack = (ItemStack) obj;
        return getAmount() == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (meta != null) {
                itemStack.meta = meta.clone();
            }
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
        if (hasItemMeta()) {
            toString.append(", ").append(meta);
        }
        return toString.append('}').toString();
    }

    public boolean containsEnchantment(Enchantment ench) {
        return meta != null && meta.hasEnchant(ench);
    }

    public int getEnchantmentLevel(Enchantment ench) {
        return meta == null ? 0 : meta.getEnchantLevel(ench);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    public void addEnchantments(Map<Enchantment, Integer> enchantments) {
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            addEnchantment(entry.getKey(), entry.getValue());
        }
    }

    public void addEnchantment(Enchantment ench, int level) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        if (level < ench.getStartLevel() || level > ench.getMaxLevel()) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level + ", bounds are " + ench.getStartLevel() + " to " + ench.getMaxLevel() + ")");
        } else if (!ench.canEnchantItem(this)) {
            throw new IllegalArgumentException("Specified enchantment cannot be applied to this itemstack");
        }
        addUnsafeEnchantment(ench, level);
    }

    public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            addUnsafeEnchantment(entry.getKey(), entry.getValue());
        }
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta itemMeta = meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta;
        if (itemMeta != null) {
            itemMeta.addEnchant(ench, level, true);
            this.meta = itemMeta;
        }
    }

    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantmentLevel(ench);
        if (level == 0 || meta == null) {
            return level;
        }
        meta.removeEnchant(ench);
        return level;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return !Bukkit.getItemFactory().equals(meta, null);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        return setItemMeta0(itemMeta, type);
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta == null) {
            return false;
        }
        consumer.accept(itemMeta);
        return setItemMeta(itemMeta);
    }

    private boolean setItemMeta0(ItemMeta itemMeta, Material material) {
        if (itemMeta == null) {
            this.meta = null;
            return true;
        }
        if (!Bukkit.getItemFactory().isApplicable(itemMeta, material)) {
            return false;
        }
        this.meta = Bukkit.getItemFactory().asMetaFor(itemMeta, material);
        if (this.meta == itemMeta) {
            this.meta = itemMeta.clone();
        }
        return true;
    }

    public <T> T getData(io.papermc.paper.datacomponent.DataComponentType.Valued<T> type) {
        return io.lumine.stub.server.StubDataComponents.get(this, type);
    }

    public <T> T getDataOrDefault(io.papermc.paper.datacomponent.DataComponentType.Valued<? extends T> type, T fallback) {
        T value = io.lumine.stub.server.StubDataComponents.get(this, type);
        return value != null ? value : fallback;
    }

    public boolean hasData(io.papermc.paper.datacomponent.DataComponentType type) {
        return io.lumine.stub.server.StubDataComponents.has(this, type);
    }

    public <T> void setData(io.papermc.paper.datacomponent.DataComponentType.Valued<T> type, T value) {
        io.lumine.stub.server.StubDataComponents.set(this, type, value);
    }

    public <T> void setData(io.papermc.paper.datacomponent.DataComponentType.Valued<T> type, io.papermc.paper.datacomponent.DataComponentBuilder<T> valueBuilder) {
        setData(type, valueBuilder.build());
    }

    public void setData(io.papermc.paper.datacomponent.DataComponentType.NonValued type) {
        io.lumine.stub.server.StubDataComponents.setPresent(this, type);
    }

    /**
     * Here unsetData and resetData make the same call, whereas in the server API unsetData marks
     * the component as removed and resetData restores the item type's default value.
     */
    public void unsetData(io.papermc.paper.datacomponent.DataComponentType type) {
        io.lumine.stub.server.StubDataComponents.set(this, type, null);
    }

    public void resetData(io.papermc.paper.datacomponent.DataComponentType type) {
        io.lumine.stub.server.StubDataComponents.set(this, type, null);
    }
}
