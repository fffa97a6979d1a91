// Stand-in for the server API (Fireball): a fireball flying in its direction.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.util.Vector;

public class StubFireball extends StubProjectile implements Fireball {

    private Vector direction = new Vector();
    private float yield = 1;
    private boolean incendiary;

    public StubFireball(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Vector getDirection() {
        return direction.clone();
    }

    @Override
    public void setDirection(Vector direction) {
        this.direction = direction.clone();
        // Keeps the vector as given and uses it as velocity; the server normalizes it and applies
        // its own speed.
        setVelocity(direction);
    }

    @Override
    public float getYield() {
        return yield;
    }

    @Override
    public void setYield(float yield) {
        this.yield = yield;
    }

    @Override
    public boolean isIncendiary() {
        return incendiary;
    }

    @Override
    public void setIsIncendiary(boolean isIncendiary) {
        this.incendiary = isIncendiary;
    }
}
