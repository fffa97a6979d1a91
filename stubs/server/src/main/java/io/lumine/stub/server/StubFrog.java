// Stand-in for the server API (Frog): a frog.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Frog;

public class StubFrog extends StubAgeable implements Frog {

    /**
     * Always starts temperate; the server picks a variant by biome.
     */
    private Frog.Variant variant = Frog.Variant.TEMPERATE;

    public StubFrog(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Frog.Variant getVariant() {
        return variant;
    }

    @Override
    public void setVariant(Frog.Variant variant) {
        this.variant = variant;
    }
}
