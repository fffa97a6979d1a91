package io.lumine.mythic.core.skills.auras;

import io.lumine.mythic.core.skills.auras.Aura.AuraTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The auras running on one holder, by aura name. Unnamed auras are kept too, so tag lookups see
 * them.
 */
public class AuraRegistry {

    private final UUID owner;
    /**
     * The lists are copy-on-write, so auras can unregister while another loop reads a list. A
     * name's list is dropped once it is empty.
     */
    private final Map<String, List<AuraTracker>> auras = new ConcurrentHashMap<>();
    private final List<AuraTracker> unnamed = new CopyOnWriteArrayList<>();

    public AuraRegistry(UUID owner) {
        this.owner = owner;
    }

    public UUID getOwner() {
        return owner;
    }

    /**
     * The named auras on the holder; each list holds the auras of that name, oldest first.
     */
    public Map<String, List<AuraTracker>> getAuras() {
        return auras;
    }

    /**
     * The running auras of that name, oldest first; empty when there are none.
     */
    public List<AuraTracker> getAuras(String name) {
        if (name == null) return List.of();
        final List<AuraTracker> list = auras.get(name);
        // Returns the live list rather than a copy; iterating it walks a snapshot.
        return list == null ? List.of() : list;
    }

    public void registerAura(AuraTracker aura) {
        if (aura.getAuraName() == null) {
            unnamed.add(aura);
        } else {
            auras.computeIfAbsent(aura.getAuraName(), k -> new CopyOnWriteArrayList<>()).add(aura);
        }
    }

    public void unregisterAura(AuraTracker aura) {
        if (aura.getAuraName() == null) {
            unnamed.remove(aura);
            return;
        }
        auras.computeIfPresent(aura.getAuraName(), (k, list) -> {
            list.remove(aura);
            // Returning null removes the name, so the map holds only names with running auras.
            return list.isEmpty() ? null : list;
        });
    }

    public boolean hasAura(String name) {
        return !getAuras(name).isEmpty();
    }

    /**
     * True when an aura of that name (or group) is on the holder.
     */
    public boolean hasAuraType(String name) {
        // The group test covers unnamed auras too. A null name never matches a group.
        return hasAura(name) || getAllAuras().stream().anyMatch(aura -> name != null && name.equals(aura.auraGroup));
    }

    public boolean hasAuraTag(String tag) {
        return !getAurasByTag(tag).isEmpty();
    }

    /**
     * All running auras that carry the tag.
     */
    public Collection<AuraTracker> getAurasByTag(String tag) {
        final List<AuraTracker> found = new ArrayList<>();
        if (tag == null) return found;
        for (AuraTracker aura : getAllAuras()) {
            if (aura.getTags().contains(tag)) found.add(aura);
        }
        return found;
    }

    public List<AuraTracker> getAllAuras() {
        // A new list each time, so callers may end auras while looping over it.
        final List<AuraTracker> all = new ArrayList<>(unnamed);
        auras.values().forEach(all::addAll);
        return all;
    }

    /**
     * The stacks of all auras of that name together.
     */
    public int getStacks(String name) {
        int stacks = 0;
        for (AuraTracker aura : getAuras(name)) {
            stacks += aura.getStacks();
        }
        return stacks;
    }

    /**
     * Removes that many stacks from the auras of that name, newest first; an aura left without
     * stacks ends.
     */
    public void removeStack(String name, int amount) {
        int remaining = amount;
        // Copied because each aura that ends removes itself from the live list.
        final List<AuraTracker> list = new ArrayList<>(getAuras(name));
        // Example: stacks [2, 1, 3] oldest first with amount 4: the 3-stack aura ends, then the
        // 1-stack aura, and the oldest keeps 2. An amount of 0 or less removes nothing.
        for (int i = list.size() - 1; i >= 0 && remaining > 0; i--) {
            final AuraTracker aura = list.get(i);
            final int stacks = aura.getStacks();
            if (stacks <= remaining) {
                remaining -= stacks;
                aura.terminateFromRegistry();
            } else {
                aura.setStacks(stacks - remaining);
                remaining = 0;
            }
        }
    }

    /**
     * Ends every aura on the holder.
     */
    public void terminateAll() {
        for (AuraTracker aura : getAllAuras()) {
            aura.terminateFromRegistry();
        }
    }

    public boolean isEmpty() {
        return auras.isEmpty() && unnamed.isEmpty();
    }
}
