// Stand-in for the server API (EnderCrystal): an end crystal.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EntityType;

public class StubEnderCrystal extends StubEntity implements EnderCrystal {

    private boolean showingBottom = true;
    private Location beamTarget;

    public StubEnderCrystal(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isShowingBottom() {
        return showingBottom;
    }

    @Override
    public void setShowingBottom(boolean showing) {
        this.showingBottom = showing;
    }

    @Override
    public Location getBeamTarget() {
        return beamTarget;
    }

    @Override
    public void setBeamTarget(Location location) {
        this.beamTarget = location;
    }
}
