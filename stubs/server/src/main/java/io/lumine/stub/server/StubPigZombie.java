// Stand-in for the server API (PigZombie): a zombified piglin; angry while its anger lasts.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;

public class StubPigZombie extends StubZombie implements PigZombie {

    private int anger;
    private boolean villager;

    public StubPigZombie(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public boolean isAngry() {
        return anger > 0;
    }

    @Override
    public void setAngry(boolean angry) {
        this.anger = angry ? 400 : 0;
    }

    @Override
    public int getAnger() {
        return anger;
    }

    @Override
    public void setAnger(int level) {
        this.anger = level;
    }

    @Override
    public boolean isVillager() {
        return villager;
    }

    @Override
    public void setVillager(boolean flag) {
        this.villager = flag;
    }
}
