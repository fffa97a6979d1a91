// Stand-in for the server API (Husk): a husk.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Husk;

public class StubHusk extends StubZombie implements Husk {

    public StubHusk(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
