/*
 * Holds one immutable hit: who was damaged, who dealt it, the amount, and when it happened.
 */
package io.lumine.mythic.core.mobs.tracker;

import java.util.UUID;

import lombok.Getter;

public class DamageSnapshot {

    @Getter private final UUID damagedEntity;
    @Getter private final UUID damagingEntity;
    @Getter private final double damageAmount;
    @Getter private final long timestamp;


    public static DamageSnapshot create(UUID damaged, UUID damaging, double damage) {
        return new DamageSnapshot(damaged, damaging, damage);
    }

    private DamageSnapshot(UUID damaged, UUID damaging, double damage) {
        this.damagedEntity = damaged;
        this.damagingEntity = damaging;
        this.damageAmount = damage;
        // The timestamp is read at construction in epoch milliseconds, so create() cannot set it.
        this.timestamp = System.currentTimeMillis();
    }

}
