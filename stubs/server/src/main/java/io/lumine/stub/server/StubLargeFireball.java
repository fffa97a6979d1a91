// Stand-in for the server API (LargeFireball): a large fireball.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;

public class StubLargeFireball extends StubFireball implements LargeFireball {

    public StubLargeFireball(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }
}
