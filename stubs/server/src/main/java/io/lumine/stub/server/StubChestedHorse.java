// Stand-in for the server API (ChestedHorse): a horse-like animal that can carry a chest.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.EntityType;

public class StubChestedHorse extends StubAbstractHorse implements ChestedHorse {

    private boolean carryingChest;

    public StubChestedHorse(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isCarryingChest() {
        return carryingChest;
    }

    @Override
    public void setCarryingChest(boolean chest) {
        this.carryingChest = chest;
    }
}
