// Stand-in for the server API (org.bukkit.entity.EnderDragon): the ender dragon.
package org.bukkit.entity;

import org.bukkit.Location;

public interface EnderDragon extends Mob {

    Phase getPhase();

    void setPhase(Phase phase);

    Location getPodium();

    void setPodium(Location location);

    enum Phase {
        CIRCLING,
        STRAFING,
        FLY_TO_PORTAL,
        LAND_ON_PORTAL,
        LEAVE_PORTAL,
        BREATH_ATTACK,
        SEARCH_FOR_BREATH_ATTACK_TARGET,
        ROAR_BEFORE_ATTACK,
        CHARGE_PLAYER,
        DYING,
        HOVER;
    }
}
