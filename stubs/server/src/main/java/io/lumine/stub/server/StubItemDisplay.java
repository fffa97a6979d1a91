// Stand-in for the server API (ItemDisplay): an item display.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class StubItemDisplay extends StubDisplay implements ItemDisplay {

    private ItemStack itemStack = new ItemStack(Material.AIR);
    /**
     * Starts as FIXED here; an item display spawned by the server starts as NONE.
     */
    private ItemDisplay.ItemDisplayTransform itemDisplayTransform = ItemDisplay.ItemDisplayTransform.FIXED;

    public StubItemDisplay(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ItemStack getItemStack() {
        return itemStack.clone();
    }

    @Override
    public void setItemStack(ItemStack item) {
        this.itemStack = item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public ItemDisplay.ItemDisplayTransform getItemDisplayTransform() {
        return itemDisplayTransform;
    }

    @Override
    public void setItemDisplayTransform(ItemDisplay.ItemDisplayTransform display) {
        this.itemDisplayTransform = display;
    }
}
