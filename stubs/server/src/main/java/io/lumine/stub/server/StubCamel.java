// Stand-in for the server API (Camel): a camel (also a camel husk).
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Camel;
import org.bukkit.entity.EntityType;

public class StubCamel extends StubAbstractHorse implements Camel {

    private boolean dashing;
    private boolean sitting;

    public StubCamel(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isDashing() {
        return dashing;
    }

    @Override
    public void setDashing(boolean dashing) {
        this.dashing = dashing;
    }

    @Override
    public boolean isSitting() {
        return sitting;
    }

    @Override
    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }
}
