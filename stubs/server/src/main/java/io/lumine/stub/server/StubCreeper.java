// Stand-in for the server API (Creeper): a creeper.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;

public class StubCreeper extends StubMob implements Creeper {

    private boolean powered;
    private boolean ignited;

    public StubCreeper(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isPowered() {
        return powered;
    }

    @Override
    public void setPowered(boolean value) {
        this.powered = value;
    }

    @Override
    public boolean isIgnited() {
        return ignited;
    }

    @Override
    public void setIgnited(boolean ignited) {
        this.ignited = ignited;
    }
}
