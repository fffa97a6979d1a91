// Stand-in for the server API (PolarBear): a polar bear.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PolarBear;

public class StubPolarBear extends StubAgeable implements PolarBear {

    private boolean standing;

    public StubPolarBear(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isStanding() {
        return standing;
    }

    @Override
    public void setStanding(boolean standing) {
        this.standing = standing;
    }
}
