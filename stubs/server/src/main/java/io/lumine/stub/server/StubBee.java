// Stand-in for the server API (Bee): a bee.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Bee;
import org.bukkit.entity.EntityType;

public class StubBee extends StubAgeable implements Bee {

    private int anger;
    private boolean nectar;
    private boolean stung;

    public StubBee(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public int getAnger() {
        return anger;
    }

    @Override
    public void setAnger(int anger) {
        this.anger = anger;
    }

    @Override
    public boolean hasNectar() {
        return nectar;
    }

    @Override
    public void setHasNectar(boolean nectar) {
        this.nectar = nectar;
    }

    @Override
    public boolean hasStung() {
        return stung;
    }

    @Override
    public void setHasStung(boolean stung) {
        this.stung = stung;
    }
}
