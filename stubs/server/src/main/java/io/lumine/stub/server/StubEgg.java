// Stand-in for the server API (Egg): a thrown egg.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class StubEgg extends StubProjectile implements Egg {

    private static final Material DEFAULT_ITEM = Material.EGG;
    private ItemStack item = new ItemStack(DEFAULT_ITEM);

    public StubEgg(StubServer server, EntityType type, Location location) {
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
