// Stand-in for the server API (StorageMinecart): a minecart with a chest.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StubStorageMinecart extends StubMinecart implements StorageMinecart {

    private final Inventory inventory = new StubInventory(this, InventoryType.CHEST, 27, "Minecart with Chest");

    public StubStorageMinecart(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
