// Stand-in for the server API (PlayerInventory): 41 slots: 0-35 storage (0-8 the hotbar), 36 boots,
// 37 leggings, 38 chestplate, 39 helmet, 40 the off hand.
package io.lumine.stub.server;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubPlayerInventory extends StubInventory implements PlayerInventory {

    private static final int BOOTS = 36;
    private static final int OFF_HAND = 40;

    private final HumanEntity owner;
    private int heldItemSlot = 0;

    public StubPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, null);
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    private ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(BOOTS), getItem(BOOTS + 1), getItem(BOOTS + 2), getItem(BOOTS + 3)};
    }

    @Override
    public ItemStack[] getExtraContents() {
        return new ItemStack[] {getItem(OFF_HAND)};
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(BOOTS + 3);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(BOOTS + 2);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(BOOTS + 1);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        switch (slot) {
            case HAND: setItemInMainHand(item); break;
            case OFF_HAND: setItemInOffHand(item); break;
            case FEET: setBoots(item); break;
            case LEGS: setLeggings(item); break;
            case CHEST: setChestplate(item); break;
            case HEAD: setHelmet(item); break;
            default: throw new IllegalArgumentException("Not implemented. This is a bug");
        }
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        switch (slot) {
            case HAND: return getItemInMainHand();
            case OFF_HAND: return getItemInOffHand();
            case FEET: return orAir(getBoots());
            case LEGS: return orAir(getLeggings());
            case CHEST: return orAir(getChestplate());
            case HEAD: return orAir(getHelmet());
            default: throw new IllegalArgumentException("Not implemented. This is a bug");
        }
    }

    @Override
    public void setArmorContents(ItemStack[] stacks) {
        if (stacks == null) {
            stacks = new ItemStack[4];
        }
        if (stacks.length > 4) {
            throw new IllegalArgumentException("Invalid inventory size (" + stacks.length + "); expected 4 or less");
        }
        for (int i = 0; i < 4; i++) {
            setItem(BOOTS + i, i < stacks.length ? stacks[i] : null);
        }
    }

    @Override
    public void setExtraContents(ItemStack[] stacks) {
        setItem(OFF_HAND, stacks == null || stacks.length == 0 ? null : stacks[0]);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(BOOTS + 3, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(BOOTS + 2, chestplate);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        setItem(BOOTS + 1, leggings);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(BOOTS, boots);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldItemSlot));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack stack) {
        setItemInMainHand(stack);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        // Only stores the slot, whereas the server also sends the new selection to the player's
        // client.
        this.heldItemSlot = slot;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
