// Stand-in for the server API (Minecart): a minecart.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;

public class StubMinecart extends StubEntity implements Minecart {

    public StubMinecart(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
