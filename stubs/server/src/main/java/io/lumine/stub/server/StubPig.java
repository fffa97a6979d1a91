// Stand-in for the server API (Pig): a pig.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Pig;

public class StubPig extends StubAgeable implements Pig {

    private Pig.Variant variant = Pig.Variant.TEMPERATE;
    private boolean saddle;

    public StubPig(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Pig.Variant getVariant() {
        return variant;
    }

    @Override
    public void setVariant(Pig.Variant variant) {
        this.variant = variant;
    }

    @Override
    public boolean hasSaddle() {
        return saddle;
    }

    @Override
    public void setSaddle(boolean saddled) {
        this.saddle = saddled;
    }
}
