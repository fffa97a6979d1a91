// Stand-in for the server API (SpectralArrow): a spectral arrow.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.SpectralArrow;

public class StubSpectralArrow extends StubProjectile implements SpectralArrow {

    private double damage = 2.0;
    private int pierceLevel;
    private boolean critical;
    private AbstractArrow.PickupStatus pickupStatus = AbstractArrow.PickupStatus.ALLOWED;

    public StubSpectralArrow(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public double getDamage() {
        return damage;
    }

    @Override
    public void setDamage(double damage) {
        // A negative damage is kept here; the server throws.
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
