// Stand-in for the server API (org.bukkit.entity.AbstractArrow): an arrow, spectral arrow or trident.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {

    double getDamage();

    void setDamage(double damage);

    int getPierceLevel();

    void setPierceLevel(int pierceLevel);

    boolean isCritical();

    void setCritical(boolean critical);

    PickupStatus getPickupStatus();

    void setPickupStatus(PickupStatus status);

    enum PickupStatus {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;
    }
}
