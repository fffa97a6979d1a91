/*
 * Tracks how much damage each attacker has dealt to one mob. Each hit is grouped into a bundle
 * keyed by the damager's UUID, and a running total is kept across all damagers. registerSnapshot
 * is the only method that changes this state. Each ranking query copies the entries and sorts them
 * by bundle total, highest first, on every call, so places always reflect the current totals.
 */
package io.lumine.mythic.core.mobs.tracker;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

public class DamageRecord {
    @Getter private final Map<UUID, DamageSnapshotBundle> damagingPlayers;
    private final ActiveMob mob;

    private double totalDamageDone = 0.0;


    public DamageRecord(ActiveMob mob) {
        this.damagingPlayers = new HashMap<>();
        this.mob = mob;
    }

    public Collection<UUID> getDamagers() {
        return this.damagingPlayers.keySet();
    }

    public void registerSnapshot(DamageSnapshot snapshot) {
        UUID damager = snapshot.getDamagingEntity();
        // The first hit from a damager creates its bundle. The bundle's total and the record's
        // total then grow by the same amount.
        this.damagingPlayers.computeIfAbsent(damager, k -> new DamageSnapshotBundle(k)).addSnapshot(snapshot);
        this.totalDamageDone += snapshot.getDamageAmount();
    }

    public UUID getTopDamager() {
        UUID topDamager = null;
        // Starting at 0.0 with a strict comparison means an empty record returns null, and
        // damagers whose totals are not above zero never win.
        double highestDamage = 0.0;
        for(Map.Entry<UUID, DamageSnapshotBundle> entry : this.damagingPlayers.entrySet()) {
            double totalDamage = entry.getValue().getTotalDamage();
            if (totalDamage > highestDamage) {
                highestDamage = totalDamage;
                topDamager = entry.getKey();
            }
        }
        return topDamager;
    }

    public UUID getDamagerInPlace(int position) {
        List<Map.Entry<UUID, DamageSnapshotBundle>> sortedEntries = new ArrayList<>(this.damagingPlayers.entrySet());
        // The sort is descending and stable, so damagers with equal totals keep HashMap iteration
        // order, which is unspecified.
        sortedEntries.sort((entry1, entry2) -> Double.compare(entry2.getValue().getTotalDamage(), entry1.getValue().getTotalDamage()));
        // For example, position 1 gives index 0, the top damager, while position 0 or one past the
        // size returns null.
        int zeroBasedIndex = position - 1; // positions are 1-based

        if (zeroBasedIndex >= 0 && zeroBasedIndex < sortedEntries.size()) {
            return sortedEntries.get(zeroBasedIndex).getKey();  // Return the UUID of the damager in the given place
        } else {
            return null;  // Return null if the position is out of bounds
        }

    }

    public double getDamageInPlace(int position) {
        List<Map.Entry<UUID, DamageSnapshotBundle>> sortedEntries = new ArrayList<>(this.damagingPlayers.entrySet());
        sortedEntries.sort((entry1, entry2) -> Double.compare(entry2.getValue().getTotalDamage(), entry1.getValue().getTotalDamage()));
        int zeroBasedIndex = position - 1; // positions are 1-based

        if (zeroBasedIndex >= 0 && zeroBasedIndex < sortedEntries.size()) {
            return sortedEntries.get(zeroBasedIndex).getValue().getTotalDamage();
        } else {
            // An out-of-range place returns the same value as a damager whose total is zero.
            return 0.0;
        }
    }

    public int getPlace(UUID entity) {
        List<Map.Entry<UUID, DamageSnapshotBundle>> sortedEntries = new ArrayList<>(this.damagingPlayers.entrySet());
        sortedEntries.sort((entry1, entry2) -> Double.compare(entry2.getValue().getTotalDamage(), entry1.getValue().getTotalDamage()));
        for(int i = 0; i < sortedEntries.size(); ++i) {
            if (sortedEntries.get(i).getKey().equals(entity)) {
                return i + 1; // places are 1-based
            }
        }
        // An entity with no registered snapshot gets -1.
        return -1;
    }

    public boolean didEnoughDamage(UUID entity, double minAmount) {
        DamageSnapshotBundle bundle = this.damagingPlayers.get(entity);
        // A damager that never hit the mob yields false, and the threshold is inclusive.
        return bundle != null && bundle.getTotalDamage() >= minAmount;
    }

    public double getDamageDonePercent(AbstractPlayer player) {
        DamageSnapshotBundle bundle = this.damagingPlayers.get(player.getUniqueId());
        if (bundle == null) {
            return 0.0;
        }
        // Returns a fraction rather than a percentage: 30 out of a total of 120 gives 0.25.
        return bundle.getTotalDamage() / this.totalDamageDone;
    }

    @Override
    public String toString() {
        return "DamageRecord{linkedEntity=" + this.mob.getUniqueId() + ", damagingPlayers=" + this.damagingPlayers + '}';
    }

}
