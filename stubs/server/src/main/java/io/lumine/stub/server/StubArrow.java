// Stand-in for the server API (Arrow): an arrow.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;

/**
 * Stores an arrow's damage (2.0 at start), pierce level, critical flag and pickup status as plain
 * fields.
 */
public class StubArrow extends StubProjectile implements Arrow {

    private double damage = 2.0;
    private int pierceLevel;
    private boolean critical;
    private AbstractArrow.PickupStatus pickupStatus = AbstractArrow.PickupStatus.ALLOWED;

    public StubArrow(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public double getDamage() {
        return damage;
    }

    @Override
    public void setDamage(double damage) {
        this.damage = damage;
    }

    @Override
    public int getPierceLevel() {
        return pierceLevel;
    }

    @Override
    public void setPierceLevel(int pierceLevel) {
        this.pierceLevel = pierceLevel;
    }

    @Override
    public boolean isCritical() {
        return critical;
    }

    @Override
    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    @Override
    public AbstractArrow.PickupStatus getPickupStatus() {
        return pickupStatus;
    }

    @Override
    public void setPickupStatus(AbstractArrow.PickupStatus status) {
        this.pickupStatus = status;
    }
}
