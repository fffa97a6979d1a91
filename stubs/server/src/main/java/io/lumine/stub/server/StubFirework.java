// Stand-in for the server API (Firework): a firework rocket; detonating removes it.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class StubFirework extends StubProjectile implements Firework {

    private FireworkMeta fireworkMeta = new StubFireworkMeta();
    private boolean detonated;

    public StubFirework(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        return fireworkMeta.clone();
    }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        this.fireworkMeta = meta.clone();
    }

    @Override
    public void detonate() {
        // Removes it at once; the server instead makes it explode at the earliest chance, as if
        // out of fuse.
        detonated = true;
        remove();
    }

    @Override
    public boolean isDetonated() {
        return detonated;
    }
}
