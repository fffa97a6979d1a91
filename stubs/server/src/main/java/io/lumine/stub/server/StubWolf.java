// Stand-in for the server API (Wolf): a wolf.
package io.lumine.stub.server;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Wolf;

public class StubWolf extends StubTameable implements Wolf {

    private boolean angry;
    private DyeColor collarColor = DyeColor.RED;
    private boolean sitting;

    public StubWolf(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isAngry() {
        return angry;
    }

    @Override
    public void setAngry(boolean angry) {
        this.angry = angry;
    }

    @Override
    public DyeColor getCollarColor() {
        return collarColor;
    }

    @Override
    public void setCollarColor(DyeColor color) {
        this.collarColor = color;
    }

    @Override
    public Wolf.Variant getVariant() {
        return Wolf.Variant.PALE;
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
