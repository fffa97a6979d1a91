// Stand-in for the server API (Ocelot): an ocelot.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Ocelot;

public class StubOcelot extends StubAgeable implements Ocelot {

    private Ocelot.Type catType = Ocelot.Type.WILD_OCELOT;

    public StubOcelot(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Ocelot.Type getCatType() {
        return catType;
    }

    @Override
    public void setCatType(Ocelot.Type type) {
        // The type is stored here, unlike the server, which throws and always reports a wild
        // ocelot.
        this.catType = type;
    }
}
