/*
 * Picks the entity credited with a player's death: the given player killer if non-null, otherwise
 * the damager of an uncancelled entity-on-entity last damage event, otherwise null.
 */
package io.lumine.mythic.bukkit.adapters;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

final class PlayerDeathKillerResolver {

    private PlayerDeathKillerResolver() {
    }

    static Entity resolve(Player playerKiller, EntityDamageEvent lastDamageCause) {
        if (playerKiller != null) {
            return playerKiller;
        }
        if (lastDamageCause instanceof EntityDamageByEntityEvent damageByEntity && !damageByEntity.isCancelled()) {
            return damageByEntity.getDamager();
        }
        return null;
    }
}
