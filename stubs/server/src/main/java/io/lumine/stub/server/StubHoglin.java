// Stand-in for the server API (Hoglin): a hoglin.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hoglin;

public class StubHoglin extends StubAgeable implements Hoglin {

    private boolean immuneToZombification;
    private boolean ableToBeHunted = true;

    public StubHoglin(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isImmuneToZombification() {
        return immuneToZombification;
    }

    @Override
    public void setImmuneToZombification(boolean flag) {
        this.immuneToZombification = flag;
    }

    @Override
    public boolean isAbleToBeHunted() {
        return ableToBeHunted;
    }

    @Override
    public void setIsAbleToBeHunted(boolean flag) {
        this.ableToBeHunted = flag;
    }
}
