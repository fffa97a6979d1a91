// Stand-in for the server API (Zoglin): a zoglin.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zoglin;

public class StubZoglin extends StubAgeable implements Zoglin {

    public StubZoglin(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
