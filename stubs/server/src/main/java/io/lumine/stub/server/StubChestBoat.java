// Stand-in for the server API (ChestBoat): a boat with a chest.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StubChestBoat extends StubBoat implements ChestBoat {

    private final Inventory inventory = new StubInventory(this, InventoryType.CHEST, 27, "Boat with Chest");

    public StubChestBoat(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
