// Stand-in for the server API (Shulker): a shulker; a null colour is the default purple.
package io.lumine.stub.server;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Shulker;

public class StubShulker extends StubMob implements Shulker {

    private DyeColor color;

    public StubShulker(StubServer server, EntityType type, Location location) {
        super(server, type, location);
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
