// Stand-in for the server API (Vex): a vex.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Vex;

public class StubVex extends StubMob implements Vex {

    private boolean charging;

    public StubVex(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isCharging() {
        return charging;
    }

    @Override
    public void setCharging(boolean charging) {
        this.charging = charging;
    }
}
