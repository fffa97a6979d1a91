// Stand-in for the server API (Sheep): a sheep.
package io.lumine.stub.server;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;

public class StubSheep extends StubAgeable implements Sheep {

    private boolean sheared;
    private DyeColor color = DyeColor.WHITE;

    public StubSheep(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isSheared() {
        return sheared;
    }

    @Override
    public void setSheared(boolean flag) {
        this.sheared = flag;
    }

    @Override
    public DyeColor getColor() {
        return color;
    }

    @Override
    public void setColor(DyeColor color) {
        this.color = color;
    }
}
