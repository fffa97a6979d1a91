// Stand-in for the server API (Parrot): a parrot.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Parrot;

public class StubParrot extends StubTameable implements Parrot {

    private Parrot.Variant variant = Parrot.Variant.RED;
    private boolean sitting;

    public StubParrot(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Parrot.Variant getVariant() {
        return variant;
    }

    @Override
    public void setVariant(Parrot.Variant variant) {
        this.variant = variant;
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
