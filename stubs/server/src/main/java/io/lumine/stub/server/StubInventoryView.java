// Stand-in for the server API (InventoryView): a top inventory above a player's inventory, with raw
// slots as the client numbers them (for the player's own crafting view: 0 result, 1-4 grid, 5-8
// armour, 9-35 storage, 36-44 hotbar, 45 off hand).
package io.lumine.stub.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StubInventoryView implements InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String originalTitle;
    private String title;

    public StubInventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
        this.originalTitle = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    private boolean isCrafting() {
        return getType() == InventoryType.CRAFTING;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        } else if (item != null) {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot == -1) {
            return null;
        }
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            throw new IllegalArgumentException("Slot " + rawSlot + " is not within the bounds of this view");
        }
        if (isCrafting()) {
            return rawSlot < top.getSize() ? top : bottom;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        int topSize = top.getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        if (isCrafting()) {
            if (rawSlot >= 5 && rawSlot <= 8) {
                return 39 - (rawSlot - 5);
            }
            if (rawSlot == 45) {
                return 40;
            }
            int slot = rawSlot - 9;
            return slot >= 27 ? slot - 27 : slot + 9;
        }
        int slot = rawSlot - topSize;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    @Override
    public SlotType getSlotType(int slot) {
        if (slot == OUTSIDE || slot < 0) {
            return SlotType.OUTSIDE;
        }
        if (isCrafting()) {
            if (slot == 0) {
                return SlotType.RESULT;
            }
            if (slot < 5) {
                return SlotType.CRAFTING;
            }
            if (slot < 9) {
                return SlotType.ARMOR;
            }
            if (slot == 45) {
                return SlotType.CONTAINER;
            }
            return slot >= 36 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        }
        if (slot < top.getSize()) {
            return SlotType.CONTAINER;
        }
        return slot - top.getSize() >= 27 ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }

    @Override
    public void close() {
        player.closeInventory();
    }

    @Override
    public int countSlots() {
        return isCrafting() ? 46 : top.getSize() + 36;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getOriginalTitle() {
        return originalTitle;
    }

    /**
     * Only the stored title changes here; the server also sends the new title to the viewing
     * player's client.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }
}
