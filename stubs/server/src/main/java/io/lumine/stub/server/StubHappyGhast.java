// Stand-in for the server API (HappyGhast): a happy ghast.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HappyGhast;

public class StubHappyGhast extends StubAgeable implements HappyGhast {

    public StubHappyGhast(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
