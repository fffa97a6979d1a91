// Stand-in for the server API (WitherSkull): a wither skull.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.WitherSkull;

public class StubWitherSkull extends StubFireball implements WitherSkull {

    private boolean charged;

    public StubWitherSkull(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isCharged() {
        return charged;
    }

    @Override
    public void setCharged(boolean charged) {
        this.charged = charged;
    }
}
