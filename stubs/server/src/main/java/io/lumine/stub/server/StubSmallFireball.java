// Stand-in for the server API (SmallFireball): a small fireball.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.SmallFireball;

public class StubSmallFireball extends StubFireball implements SmallFireball {

    public StubSmallFireball(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
