// Stand-in for the server API (IronGolem): an iron golem.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;

public class StubIronGolem extends StubMob implements IronGolem {

    private boolean playerCreated;

    public StubIronGolem(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isPlayerCreated() {
        return playerCreated;
    }

    @Override
    public void setPlayerCreated(boolean playerCreated) {
        this.playerCreated = playerCreated;
    }
}
