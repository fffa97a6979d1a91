// Stand-in for the server API (a mount's inventory): slot 0 the saddle, slot 1 the armour, then storage.
package io.lumine.stub.server;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.ArmoredSaddledMountInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StubMountInventory extends StubInventory implements AbstractHorseInventory, ArmoredSaddledMountInventory {

    public StubMountInventory(InventoryHolder holder, int size) {
        super(holder, InventoryType.CHEST, Math.max(2, size), "Mount");
    }

    @Override
    public ItemStack getSaddle() {
        return getItem(0);
    }

    @Override
    public void setSaddle(ItemStack stack) {
        setItem(0, stack);
    }

    @Override
    public ItemStack getArmor() {
        return getItem(1);
    }

    @Override
    public void setArmor(ItemStack stack) {
        setItem(1, stack);
    }
}
