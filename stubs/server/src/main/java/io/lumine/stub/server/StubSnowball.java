// Stand-in for the server API (Snowball): a snowball.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Snowball;
import org.bukkit.inventory.ItemStack;

public class StubSnowball extends StubProjectile implements Snowball {

    private static final Material DEFAULT_ITEM = Material.SNOWBALL;
    private ItemStack item = new ItemStack(DEFAULT_ITEM);

    public StubSnowball(StubServer server, EntityType type, Location location) {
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
