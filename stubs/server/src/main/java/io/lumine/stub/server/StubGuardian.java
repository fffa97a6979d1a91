// Stand-in for the server API (Guardian): a guardian whose laser is on while it has a target and the
// laser was switched on.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Guardian;

public class StubGuardian extends StubMob implements Guardian {

    private boolean laser;

    public StubGuardian(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean setLaser(boolean activated) {
        if (activated && getTarget() == null) {
            return false;
        }
        this.laser = activated;
        return true;
    }

    @Override
    public boolean hasLaser() {
        return laser && getTarget() != null;
    }
}
