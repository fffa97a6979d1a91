// Stand-in for the server API (ShulkerBullet): a shulker bullet.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ShulkerBullet;

public class StubShulkerBullet extends StubProjectile implements ShulkerBullet {

    private Entity target;

    public StubShulkerBullet(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Entity getTarget() {
        return target;
    }

    @Override
    public void setTarget(Entity target) {
        this.target = target;
    }
}
