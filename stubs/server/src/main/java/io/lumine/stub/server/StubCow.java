// Stand-in for the server API (Cow): a cow.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Cow;
import org.bukkit.entity.EntityType;

public class StubCow extends StubAgeable implements Cow {

    private Cow.Variant variant = Cow.Variant.TEMPERATE;

    public StubCow(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Cow.Variant getVariant() {
        return variant;
    }

    @Override
    public void setVariant(Cow.Variant variant) {
        this.variant = variant;
    }
}
