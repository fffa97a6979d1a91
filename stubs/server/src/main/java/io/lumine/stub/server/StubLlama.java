// Stand-in for the server API (Llama): a llama (also a trader llama).
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Llama;

public class StubLlama extends StubChestedHorse implements Llama {

    private Llama.Color color = Llama.Color.CREAMY;
    private int strength = 1;

    public StubLlama(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Llama.Color getColor() {
        return color;
    }

    @Override
    public void setColor(Llama.Color color) {
        this.color = color;
    }

    @Override
    public int getStrength() {
        return strength;
    }

    @Override
    public void setStrength(int strength) {
        // Any strength is kept here, unlike the server, which throws for values outside 1 to 5.
        this.strength = strength;
    }
}
