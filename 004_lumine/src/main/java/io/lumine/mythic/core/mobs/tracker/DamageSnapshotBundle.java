/*
 * Collects one damager's snapshots in arrival order and keeps a running sum, so DamageRecord can
 * rank damagers without summing the list again.
 */
package io.lumine.mythic.core.mobs.tracker;

import java.util.LinkedList;
import java.util.UUID;

import lombok.Getter;

public class DamageSnapshotBundle {
    @Getter private LinkedList<DamageSnapshot> damageSnapshots;
    @Getter private double totalDamage;
    private UUID damager;

    public DamageSnapshotBundle(UUID damager) {
        this.totalDamage = 0.0;
        this.damageSnapshots = new LinkedList<>();
        this.damager = damager;
    }

    public void addSnapshot(DamageSnapshot snapshot) {
        // addSnapshot is the only place that changes the sum, so it always matches the list.
        this.totalDamage += snapshot.getDamageAmount();
        this.damageSnapshots.add(snapshot);
    }

    @Override
    public String toString() {
        return "DamageSnapshotBundle{damager=" + this.damager + "totalDamage=" + this.totalDamage + '}';
    }
}
