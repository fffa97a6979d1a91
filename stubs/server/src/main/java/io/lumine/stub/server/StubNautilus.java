// Stand-in for the server API (Nautilus): a nautilus with its saddle and armour inventory.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Nautilus;
import org.bukkit.inventory.ArmoredSaddledMountInventory;

public class StubNautilus extends StubTameable implements Nautilus {

    private final StubMountInventory inventory = new StubMountInventory(this, 2);

    public StubNautilus(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ArmoredSaddledMountInventory getInventory() {
        return inventory;
    }
}
