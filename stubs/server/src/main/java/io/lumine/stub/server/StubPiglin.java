// Stand-in for the server API (Piglin): a piglin.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;

public class StubPiglin extends StubAgeable implements Piglin {

    private boolean ableToHunt = true;
    private boolean immuneToZombification;

    public StubPiglin(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isAbleToHunt() {
        return ableToHunt;
    }

    @Override
    public void setIsAbleToHunt(boolean flag) {
        this.ableToHunt = flag;
    }

    @Override
    public boolean isImmuneToZombification() {
        return immuneToZombification;
    }

    @Override
    public void setImmuneToZombification(boolean flag) {
        this.immuneToZombification = flag;
    }
}
