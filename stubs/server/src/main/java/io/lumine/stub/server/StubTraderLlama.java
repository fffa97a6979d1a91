// Stand-in for the server API (TraderLlama): a wandering trader's llama.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TraderLlama;

public class StubTraderLlama extends StubLlama implements TraderLlama {

    public StubTraderLlama(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
