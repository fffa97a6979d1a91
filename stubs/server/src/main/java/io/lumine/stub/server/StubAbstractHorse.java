// Stand-in for the server API (AbstractHorse): a horse-like animal with its saddle inventory.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.AbstractHorseInventory;

/**
 * Keeps domestication, its maximum (100 at start) and jump strength (0.7 at start) as plain
 * fields, with a two-slot mount inventory.
 */
public class StubAbstractHorse extends StubTameable implements AbstractHorse {

    private final StubMountInventory inventory = new StubMountInventory(this, 2);
    private int domestication;
    private int maxDomestication = 100;
    private double jumpStrength = 0.7;

    public StubAbstractHorse(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public AbstractHorseInventory getInventory() {
        return inventory;
    }

    @Override
    public int getDomestication() {
        return domestication;
    }

    @Override
    public void setDomestication(int level) {
        this.domestication = level;
    }

    @Override
    public int getMaxDomestication() {
        return maxDomestication;
    }

    @Override
    public void setMaxDomestication(int level) {
        this.maxDomestication = level;
    }

    @Override
    public double getJumpStrength() {
        return jumpStrength;
    }

    @Override
    public void setJumpStrength(double strength) {
        this.jumpStrength = strength;
    }
}
