// Stand-in for the server API (EntityEquipment implementation): one item and one drop chance per slot.
package io.lumine.stub.server;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class StubEntityEquipment implements EntityEquipment {

    private final Entity holder;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> chances = new EnumMap<>(EquipmentSlot.class);

    public StubEntityEquipment(Entity holder) {
        this.holder = holder;
    }

    @Override
    public synchronized void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            items.remove(slot);
        } else {
            items.put(slot, item.clone());
        }
    }

    /**
     * The silent flag, here and in each slot setter below, is ignored: this stub never plays an
     * equip sound, while the server uses the flag to decide whether to play one.
     */
    @Override
    public void setItem(EquipmentSlot slot, ItemStack item, boolean silent) {
        setItem(slot, item);
    }

    @Override
    public synchronized ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = items.get(slot);
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    @Override public void setItemInMainHand(ItemStack item, boolean silent) { setItem(EquipmentSlot.HAND, item); }
    @Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    @Override public void setItemInOffHand(ItemStack item, boolean silent) { setItem(EquipmentSlot.OFF_HAND, item); }
    @Override public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    @Override public void setHelmet(ItemStack helmet) { setItem(EquipmentSlot.HEAD, helmet); }
    @Override public void setHelmet(ItemStack helmet, boolean silent) { setItem(EquipmentSlot.HEAD, helmet); }
    @Override public ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
    @Override public void setChestplate(ItemStack chestplate) { setItem(EquipmentSlot.CHEST, chestplate); }
    @Override public void setChestplate(ItemStack chestplate, boolean silent) { setItem(EquipmentSlot.CHEST, chestplate); }
    @Override public ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
    @Override public void setLeggings(ItemStack leggings) { setItem(EquipmentSlot.LEGS, leggings); }
    @Override public void setLeggings(ItemStack leggings, boolean silent) { setItem(EquipmentSlot.LEGS, leggings); }
    @Override public ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
    @Override public void setBoots(ItemStack boots) { setItem(EquipmentSlot.FEET, boots); }
    @Override public void setBoots(ItemStack boots, boolean silent) { setItem(EquipmentSlot.FEET, boots); }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        setBoots(items.length > 0 ? items[0] : null);
        setLeggings(items.length > 1 ? items[1] : null);
        setChestplate(items.length > 2 ? items[2] : null);
        setHelmet(items.length > 3 ? items[3] : null);
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override public float getItemInMainHandDropChance() { return getDropChance(EquipmentSlot.HAND); }
    @Override public void setItemInMainHandDropChance(float chance) { setDropChance(EquipmentSlot.HAND, chance); }
    @Override public float getItemInOffHandDropChance() { return getDropChance(EquipmentSlot.OFF_HAND); }
    @Override public void setItemInOffHandDropChance(float chance) { setDropChance(EquipmentSlot.OFF_HAND, chance); }
    @Override public float getHelmetDropChance() { return getDropChance(EquipmentSlot.HEAD); }
    @Override public void setHelmetDropChance(float chance) { setDropChance(EquipmentSlot.HEAD, chance); }
    @Override public float getChestplateDropChance() { return getDropChance(EquipmentSlot.CHEST); }
    @Override public void setChestplateDropChance(float chance) { setDropChance(EquipmentSlot.CHEST, chance); }
    @Override public float getLeggingsDropChance() { return getDropChance(EquipmentSlot.LEGS); }
    @Override public void setLeggingsDropChance(float chance) { setDropChance(EquipmentSlot.LEGS, chance); }
    @Override public float getBootsDropChance() { return getDropChance(EquipmentSlot.FEET); }
    @Override public void setBootsDropChance(float chance) { setDropChance(EquipmentSlot.FEET, chance); }

    @Override
    public synchronized float getDropChance(EquipmentSlot slot) {
        return chances.getOrDefault(slot, 0.085f);
    }

    @Override
    public synchronized void setDropChance(EquipmentSlot slot, float chance) {
        chances.put(slot, chance);
    }

    @Override
    public Entity getHolder() {
        return holder;
    }
}
