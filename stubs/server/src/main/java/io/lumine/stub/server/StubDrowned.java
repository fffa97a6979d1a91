// Stand-in for the server API (Drowned): a drowned.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.EntityType;

public class StubDrowned extends StubZombie implements Drowned {

    public StubDrowned(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
