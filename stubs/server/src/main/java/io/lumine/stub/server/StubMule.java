// Stand-in for the server API (Mule): a mule.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mule;

public class StubMule extends StubChestedHorse implements Mule {

    public StubMule(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
