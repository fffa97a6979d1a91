// Stand-in for the server API (PiglinBrute): a piglin brute.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PiglinBrute;

public class StubPiglinBrute extends StubAgeable implements PiglinBrute {

    private boolean immuneToZombification;

    public StubPiglinBrute(StubServer server, EntityType type, Location location) {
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
}
