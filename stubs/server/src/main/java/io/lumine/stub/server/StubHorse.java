// Stand-in for the server API (Horse): a horse.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;

public class StubHorse extends StubAbstractHorse implements Horse {

    /**
     * Always starts white and unmarked, where a server-spawned horse gets a random look.
     */
    private Horse.Color color = Horse.Color.WHITE;
    private Horse.Style style = Horse.Style.NONE;

    public StubHorse(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Horse.Color getColor() {
        return color;
    }

    @Override
    public void setColor(Horse.Color color) {
        this.color = color;
    }

    @Override
    public Horse.Style getStyle() {
        return style;
    }

    @Override
    public void setStyle(Horse.Style style) {
        this.style = style;
    }
}
