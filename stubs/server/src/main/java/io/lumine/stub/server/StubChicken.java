// Stand-in for the server API (Chicken): a chicken.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.EntityType;

public class StubChicken extends StubAgeable implements Chicken {

    private Chicken.Variant variant = Chicken.Variant.TEMPERATE;
    private boolean chickenJockey;

    public StubChicken(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Chicken.Variant getVariant() {
        return variant;
    }

    @Override
    public void setVariant(Chicken.Variant variant) {
        this.variant = variant;
    }

    @Override
    public boolean isChickenJockey() {
        return chickenJockey;
    }

    @Override
    public void setIsChickenJockey(boolean isChickenJockey) {
        this.chickenJockey = isChickenJockey;
    }
}
