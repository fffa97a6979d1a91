// Stand-in for the server API (Zombie): a zombie (also husk, drowned, zombified piglin, zombie villager).
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;

public class StubZombie extends StubAgeable implements Zombie {

    private int conversionTime = -1;

    public StubZombie(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isConverting() {
        return conversionTime > 0;
    }

    @Override
    public int getConversionTime() {
        return conversionTime;
    }

    @Override
    public void setConversionTime(int time) {
        this.conversionTime = time;
    }
}
