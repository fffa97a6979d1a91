// Stand-in for the server API (ZombieNautilus): a zombie nautilus with its saddle and armour inventory.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ZombieNautilus;
import org.bukkit.inventory.ArmoredSaddledMountInventory;

public class StubZombieNautilus extends StubTameable implements ZombieNautilus {

    private final StubMountInventory inventory = new StubMountInventory(this, 2);
    private ZombieNautilus.Variant variant = ZombieNautilus.Variant.TEMPERATE;

    public StubZombieNautilus(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ArmoredSaddledMountInventory getInventory() {
        return inventory;
    }

    @Override
    public ZombieNautilus.Variant getVariant() {
        return variant;
    }

    @Override
    public void setVariant(ZombieNautilus.Variant variant) {
        this.variant = variant;
    }
}
