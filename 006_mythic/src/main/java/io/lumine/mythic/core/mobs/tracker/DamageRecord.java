package io.lumine.mythic.core.mobs.tracker;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tracks damage dealt to one mob, grouped per damaging entity, with a running total used for
 * damage shares.
 */
public class DamageRecord {

    private final ActiveMob mob;
    private double totalDamageDone = 0;
    private final Map<UUID, DamageSnapshotBundle> damagingPlayers;

    public DamageRecord(ActiveMob mob) {
        damagingPlayers = new HashMap<>();
        this.mob = mob;
    }

    public Collection<UUID> getDamagers() {
        return damagingPlayers.keySet();
    }

    /**
     * Adds the snapshot to its damager's bundle, creating the bundle on first hit, and always adds
     * its amount to the running total.
     */
    public void registerSnapshot(DamageSnapshot snapshot) {
        final UUID damager = snapshot.getDamagingEntity();
        if (damagingPlayers.containsKey(damager)) {
            damagingPlayers.get(damager).addSnapshot(snapshot);
        } else {
            final DamageSnapshotBundle bundle = new DamageSnapshotBundle(damager);
            bundle.addSnapshot(snapshot);
            damagingPlayers.put(damager, bundle);
        }
        totalDamageDone += snapshot.getDamageAmount();
    }

    /**
     * Returns null when nobody has dealt positive damage, because only totals strictly above zero
     * can win. On a tie the first entry seen in hash-map order wins, so the result is not stable.
     */
    public UUID getTopDamager() {
        UUID topDamager = null;
        double highestDamage = 0;
        for (Map.Entry<UUID, DamageSnapshotBundle> entry : damagingPlayers.entrySet()) {
            final double totalDamage = entry.getValue().getTotalDamage();
            if (totalDamage > highestDamage) {
                highestDamage = totalDamage;
                topDamager = entry.getKey();
            }
        }
        return topDamager;
    }

    /**
     * Position is one-based, so 1 is the top damager. Out-of-range positions, including zero and
     * negatives, give null. Equal totals are ordered arbitrarily.
     */
    public UUID getDamagerInPlace(int position) {
        // Create a list of entries sorted by total damage in descending order
        List<Map.Entry<UUID, DamageSnapshotBundle>> sortedEntries = new ArrayList<>(damagingPlayers.entrySet());
        sortedEntries.sort((entry1, entry2) -> Double.compare(entry2.getValue().getTotalDamage(), entry1.getValue().getTotalDamage()));

        // Ensure the position is within bounds
        int zeroBasedIndex = position - 1;
        if (zeroBasedIndex >= 0 && zeroBasedIndex < sortedEntries.size()) {
            return sortedEntries.get(zeroBasedIndex).getKey();
        }

        return null;
    }

    /**
     * Same ranking as getDamagerInPlace, but out-of-range positions give 0 rather than null.
     */
    public double getDamageInPlace(int position) {
        // Create a list of entries sorted by total damage in descending order
        List<Map.Entry<UUID, DamageSnapshotBundle>> sortedEntries = new ArrayList<>(damagingPlayers.entrySet());
        sortedEntries.sort((entry1, entry2) -> Double.compare(entry2.getValue().getTotalDamage(), entry1.getValue().getTotalDamage()));

        // Ensure the position is within bounds
        int zeroBasedIndex = position - 1;
        if (zeroBasedIndex >= 0 && zeroBasedIndex < sortedEntries.size()) {
            return sortedEntries.get(zeroBasedIndex).getValue().getTotalDamage();
        }

        return 0;
    }

    /**
     * Returns the one-based rank, or -1 if the entity never registered a snapshot. For example,
     * totals of 30, 50 and 20 put the 30 in place 2.
     */
    public int getPlace(UUID entity) {
        // Create a list of entries sorted by total damage in descending order
        List<Map.Entry<UUID, DamageSnapshotBundle>> sortedEntries = new ArrayList<>(damagingPlayers.entrySet());
        sortedEntries.sort((entry1, entry2) -> Double.compare(entry2.getValue().getTotalDamage(), entry1.getValue().getTotalDamage()));

        // Find the one-based place of the entity, or -1 if it did no damage
        for (int i = 0; i < sortedEntries.size(); i++) {
            if (sortedEntries.get(i).getKey().equals(entity)) {
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Check if the entity did at least the given amount of damage
     *
     * @param entity    the entity to check
     * @param minAmount the minimum damage required
     * @return true if the entity did enough damage
     */
    public boolean didEnoughDamage(UUID entity, double minAmount) {
        final DamageSnapshotBundle bundle = damagingPlayers.get(entity);
        return bundle != null && bundle.getTotalDamage() >= minAmount;
    }

    /**
     * Gets the share of the total damage done by a player
     *
     * @param player the player to get the damage done share for
     * @return the damage done share, as a fraction of the total damage
     */
    public double getDamageDonePercent(AbstractPlayer player) {
        final DamageSnapshotBundle bundle = damagingPlayers.get(player.getUniqueId());
        if (bundle == null) return 0;
        // Returns a fraction, not a percent: 25 of 100 total gives 0.25. A bundle only exists
        // after registerSnapshot, so a zero total here means every hit was zero, and then the
        // division gives NaN.
        return bundle.getTotalDamage() / totalDamageDone;
    }

    @Override
    public String toString() {
        return "DamageRecord{" +
                "linkedEntity=" + mob.getUniqueId() +
                ", damagingPlayers=" + damagingPlayers +
                '}';
    }

    /**
     * Exposes the live map, so changes made through it skip the running total.
     */
    public Map<UUID, DamageSnapshotBundle> getDamagingPlayers() {
        return damagingPlayers;
    }
}
