// Stand-in for the server API (EnderDragon): the ender dragon.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;

public class StubEnderDragon extends StubMob implements EnderDragon {

    private EnderDragon.Phase phase = EnderDragon.Phase.CIRCLING;
    private Location podium;

    public StubEnderDragon(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public EnderDragon.Phase getPhase() {
        return phase;
    }

    @Override
    public void setPhase(EnderDragon.Phase phase) {
        this.phase = phase;
    }

    @Override
    public Location getPodium() {
        return podium;
    }

    @Override
    public void setPodium(Location location) {
        this.podium = location;
    }
}
