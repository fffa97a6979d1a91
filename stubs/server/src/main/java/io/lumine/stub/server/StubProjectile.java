// Stand-in for the server API (Projectile): a projectile.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public class StubProjectile extends StubEntity implements Projectile {

    private ProjectileSource shooter;
    private boolean bounce;

    public StubProjectile(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        this.shooter = source;
    }

    @Override
    public boolean doesBounce() {
        return bounce;
    }

    @Override
    public void setBounce(boolean doesBounce) {
        this.bounce = doesBounce;
    }
}
