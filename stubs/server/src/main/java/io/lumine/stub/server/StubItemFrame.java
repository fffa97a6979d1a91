// Stand-in for the server API (ItemFrame): an item frame with the item it holds.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

public class StubItemFrame extends StubEntity implements ItemFrame {

    private ItemStack item;
    private boolean visible = true;
    private boolean fixed;
    private float dropChance = 1.0F;

    public StubItemFrame(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ItemStack getItem() {
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public void setItem(ItemStack item) {
        this.item = item == null || item.isEmpty() ? null : item.clone();
        if (this.item != null) {
            this.item.setAmount(1);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public float getItemDropChance() {
        return dropChance;
    }

    @Override
    public void setItemDropChance(float chance) {
        if (chance < 0.0F || chance > 1.0F) {
            throw new IllegalArgumentException("Chance (" + chance + ") outside range [0, 1]");
        }
        this.dropChance = chance;
    }
}
