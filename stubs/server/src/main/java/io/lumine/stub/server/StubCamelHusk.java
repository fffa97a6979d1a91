// Stand-in for the server API (CamelHusk): a camel husk.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.CamelHusk;
import org.bukkit.entity.EntityType;

public class StubCamelHusk extends StubCamel implements CamelHusk {

    public StubCamelHusk(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
