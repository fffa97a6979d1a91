// Stand-in for the server API (EnderPearl): a thrown ender pearl.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class StubEnderPearl extends StubProjectile implements EnderPearl {

    private static final Material DEFAULT_ITEM = Material.ENDER_PEARL;
    private ItemStack item = new ItemStack(DEFAULT_ITEM);

    public StubEnderPearl(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ItemStack getItem() {
        return item.clone();
    }

    @Override
    public void setItem(ItemStack item) {
        this.item = item == null ? new ItemStack(DEFAULT_ITEM) : item.clone();
    }
}
