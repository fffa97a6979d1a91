/*
 * Keeps one caster's stat values by mapping each StatType to a StatMap, which folds a base value
 * and per-source modifiers into a cached, clamped number. Maps are created on first access through
 * compute, which also files them into sorted per-trigger sets for PRE or POST execution. Plain
 * mutators recompute at once and may fire a MythicStatChangeEvent. The silent variants only mark
 * the map dirty, so updateDirtyStats must run later to bring values and events up to date. refresh
 * re-resolves every map's type by key after stat definitions reload and rebuilds the indexes
 * around the same StatMap objects.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatManager;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Getter
public class StatRegistry implements StatSnapshot {

    /**
     * Returned by getPreProcessStats and getPostProcessStats for a trigger with no entry; this one
     * instance is shared by every registry.
     */
    private static final TreeSet<StatMap> EMPTY_SET = Sets.newTreeSet();
    private final StatManager manager;
    private final SkillCaster holder;

    /**
     * No Lombok getter is generated; getStatMaps exposes this map directly instead.
     */
    @Getter(AccessLevel.NONE)
    private final Map<StatType, StatMap> stats = Maps.newConcurrentMap();

    private final Map<SkillTrigger, List<StatMap>> statsByApplication = Maps.newConcurrentMap();

    /**
     * These sets are ordered by StatMap.compareTo, which sorts by type priority and then key, so
     * callers iterate stats in priority order.
     */
    private final Map<SkillTrigger, TreeSet<StatMap>> preProcessedStats = Maps.newConcurrentMap();
    private final Map<SkillTrigger, TreeSet<StatMap>> postProcessedStats = Maps.newConcurrentMap();

    public StatRegistry(StatManager manager, SkillCaster holder) {
        this.manager = manager;
        this.holder = holder;

        // Only stats with a non-zero base are created up front; any other stat gets its map lazily
        // the first time compute sees its type.
        for (var stat : manager.getNonZeroBaseStats()) {
            this.compute(stat);
        }
    }

    /**
     * Returns the existing map for the type or builds one. The map is stored before init runs, so
     * a lookup of the same type during init finds this map rather than creating a second one.
     */
    private StatMap compute(StatType type) {
        StatMap stat = this.stats.get(type);
        if (stat == null) {
            stat = new StatMap(this, type);
            this.stats.put(type, stat);
            // init applies the type's base value through setBaseValue, so a new map is calculated
            // immediately and may fire a change event.
            stat.init();

            // A type whose execution point is neither PRE nor POST is kept in stats but goes into
            // neither trigger index.
            if (type.getExecutionPoint() == StatExecution.PRE) {
                for (var app : type.getApplicableTriggers()) {
                    this.preProcessedStats.computeIfAbsent(app, c -> Sets.newTreeSet()).add(stat);
                }
            } else if (type.getExecutionPoint() == StatExecution.POST) {
                for (var app : type.getApplicableTriggers()) {
                    this.postProcessedStats.computeIfAbsent(app, c -> Sets.newTreeSet()).add(stat);
                }
            }
        }
        return stat;
    }

    @Override
    public double get(StatType type) {
        return this.compute(type).get();
    }

    /**
     * Recomputes and may fire an event now; putBaseValueSilently only marks the map dirty until
     * updateDirtyStats runs.
     */
    public void putBaseValue(StatType type, double value) {
        this.compute(type).setBaseValue(value);
    }

    public void putBaseValueSilently(StatType type, double value) {
        this.compute(type).setBaseValueSilently(value);
    }

    public void putValue(StatType type, StatSource source, StatModifierType operation, double value) {
        // The map is created if missing, so putting a modifier on an unseen stat also registers
        // that stat.
        this.compute(type).put(source, operation, value, true);
    }

    public void putValueSilently(StatType type, StatSource source, StatModifierType operation, double value) {
        this.compute(type).put(source, operation, value, false);
    }

    public void removeValue(StatType type, StatSource source) {
        // Unlike the put methods, removal never creates a map; an unknown type is ignored.
        StatMap stat = this.stats.get(type);
        if (stat != null) {
            stat.remove(source);
        }
    }

    public void removeValueSilently(StatType type, StatSource source) {
        StatMap stat = this.stats.get(type);
        if (stat != null) {
            stat.remove(source, false);
        }
    }

    public Collection<StatType> getApplicableStats() {
        return Collections.unmodifiableCollection(this.stats.keySet());
    }

    public Map<StatType, StatMap> getStatMaps() {
        return this.stats;
    }

    public Collection<StatType> getApplicableStats(SkillTrigger trigger) {
        // Returns a new unmodifiable set on each call, holding only stats that already have a map
        // here.
        return this.stats.keySet().stream().filter(stat -> stat.isApplicable(trigger)).collect(Collectors.toUnmodifiableSet());
    }

    public Collection<StatMap> getPreProcessStats(SkillTrigger trigger) {
        return this.preProcessedStats.getOrDefault(trigger, EMPTY_SET);
    }

    public Collection<StatMap> getPostProcessStats(SkillTrigger trigger) {
        return this.postProcessedStats.getOrDefault(trigger, EMPTY_SET);
    }

    public Optional<StatMap> getStatData(StatType type) {
        // Empty when no map has been created yet for the type; this method does not create one.
        return Optional.ofNullable(this.stats.getOrDefault(type, null));
    }

    public boolean isEmpty() {
        return this.stats.isEmpty();
    }

    /**
     * Collects only base values, keyed by each type's string key, so modifiers are not reflected;
     * a fresh map is built on each call.
     */
    public HashMap<String, Double> getBaseStats() {
        HashMap<String, Double> map = Maps.newHashMap();
        for (StatMap statMap : this.stats.values()) {
            StatType type = statMap.getType();
            double baseValue = statMap.getBaseValue();
            map.put(type.getKey(), baseValue);
        }
        return map;
    }

    public void updateDirtyStats() {
        // Recomputes each map whose dirty flag was set by a silent change, firing events for any
        // values that actually changed.
        this.stats.values().forEach(StatMap::updateIfDirty);
    }

    /**
     * Rebuilds the type keys after stat definitions reload. Existing StatMap objects keep their
     * modifiers and get the new type, and are re-indexed in the trigger sets under that type.
     */
    public void refresh() {
        // Collected in a separate map so the reloaded StatType instances become the keys and
        // replace the old ones in a single swap at the end.
        Map<StatType, StatMap> stats = Maps.newConcurrentMap();
        for (var entry : this.stats.entrySet()) {
            String key = entry.getKey().getKey();
            StatMap statMap = entry.getValue();
            Optional<StatType> maybeNewStat = this.manager.getStat(key);

            // A map whose key no longer resolves is never added to the new map, so it disappears
            // from stats after the swap.
            if (maybeNewStat.isEmpty()) {
                // The stat is no longer registered, so drop its map from every trigger index
                this.statsByApplication.forEach((skillTrigger, statMaps) -> {
                    statMaps.remove(statMap);
                    if (statMaps.isEmpty()) {
                        this.statsByApplication.remove(skillTrigger);
                    }
                });
                this.preProcessedStats.forEach((skillTrigger, statMaps) -> {
                    statMaps.remove(statMap);
                    if (statMaps.isEmpty()) {
                        this.preProcessedStats.remove(skillTrigger);
                    }
                });

                this.postProcessedStats.forEach((skillTrigger, statMaps) -> {
                    statMaps.remove(statMap);
                    if (statMaps.isEmpty()) {
                        this.postProcessedStats.remove(skillTrigger);
                    }
                });
                continue;
            }

            StatType newStat = maybeNewStat.get();
            // Removal must happen before setType, because the TreeSets locate entries by
            // compareTo, which reads the type's priority and key; after the change the old
            // position could not be found.
            this.preProcessedStats.values().forEach(set -> set.remove(statMap));
            this.postProcessedStats.values().forEach(set -> set.remove(statMap));
            statMap.setType(newStat);
            if (newStat.getExecutionPoint() == StatExecution.PRE) {
                for (var app : newStat.getApplicableTriggers()) {
                    this.preProcessedStats.computeIfAbsent(app, c -> Sets.newTreeSet()).add(statMap);
                }
            } else if (newStat.getExecutionPoint() == StatExecution.POST) {
                for (var app : newStat.getApplicableTriggers()) {
                    this.postProcessedStats.computeIfAbsent(app, c -> Sets.newTreeSet()).add(statMap);
                }
            }
            stats.put(newStat, statMap);
            // Drops sources flagged to go on reload and marks the map dirty, so the final
            // updateDirtyStats recalculates it.
            statMap.handleReload();

            // Only player holders have their base value re-read from the new type; other holders
            // keep their previous base.
            if (this.holder.getEntity() != null && this.holder.getEntity().isPlayer()) {
                statMap.setBaseValueSilently(newStat.getBaseValue(this));
            }
        }
        this.stats.clear();
        this.stats.putAll(stats);
        this.updateDirtyStats();
    }

    public StatRegistrySnapshot getSnapshot() {
        return new StatRegistrySnapshot(this);
    }

    @Data
    public class StatMap implements Comparable<StatMap>, Supplier<Double> {

        private StatType type; // Mutable on reloads, that way its references don't need to be swapped
        private StatRegistry registry; // Mutable on reloads, that way its references don't need to be swapped
        /**
         * Placeholder until init overwrites it with the type's base value.
         */
        private double baseValue = 1D;

        // Forms for a value of base + additives for an additive term, * (1 + (additive multipliers)) for the multiplication term,
        // then * each compound multiplier; any setter overrides the result
        private final Map<StatSource, Double> additives = Maps.newConcurrentMap();
        private final Map<StatSource, Double> additiveMultipliers = Maps.newConcurrentMap();
        private final Map<StatSource, Double> compoundMultipliers = Maps.newConcurrentMap();
        private final Map<StatSource, Double> setters = Maps.newConcurrentMap();

        /**
         * Starts at 0, so the first calculation fires an event only if the result is non-zero.
         */
        private double cachedValue = 0D;
        private boolean dirty = false;

        public StatMap(StatRegistry registry, StatType type) {
            this.type = type;
            this.registry = registry;
        }

        public void init() {
            double startingValue = this.type.getBaseValue(this.registry);
            this.setBaseValue(startingValue);
        }

        public void setBaseValue(double value) {
            this.baseValue = value;
            this.calculateCachedValue();
        }

        public void setBaseValueSilently(double value) {
            this.baseValue = value;
            this.dirty = true;
        }

        public void updateIfDirty() {
            if (this.dirty) {
                this.dirty = false;
                this.calculateCachedValue();
            }
        }

        public void calculateCachedValue() {
            double oldValue;
            double newValue;
            synchronized (this) {
                double value = 0D;

                // Example: base 10 with additives 5 and -2 gives 13; additive multipliers 0.5 and
                // 0.25 give 13 * 1.75 = 22.75; a compound multiplier of 2 gives 45.5; a max of 40
                // then clamps it to 40.
                value = additives.isEmpty() ? (this.baseValue + 0D) : this.baseValue + additives.values().stream().mapToDouble(Double::doubleValue).sum();
                if (!this.additiveMultipliers.isEmpty()) {
                    // The 1 is the base increase, the additive multipliers add to that 1
                    value = value * (1 + this.additiveMultipliers.values().stream().mapToDouble(Double::doubleValue).sum());
                }

                if (!this.compoundMultipliers.isEmpty()) {
                    for (Double v : this.compoundMultipliers.values()) {
                        value = value * v;
                    }
                }

                // Each setter overwrites value in turn, so with several setters the last one in
                // the concurrent map's iteration order wins, and that order is not defined.
                if (!setters.isEmpty()) {
                    for (Double v : this.setters.values()) {
                        value = v;
                    }
                }

                value = Numbers.clamp(value, this.type.getMinValue(), this.type.getMaxValue());

                // An event is fired only when the clamped result differs from the cached one.
                if (value != this.cachedValue) {
                    oldValue = this.cachedValue;
                    this.cachedValue = value;
                    newValue = this.cachedValue;
                } else {
                    return; // Finish early if there's nothing to do
                }
            }

            // Do this outside of synchronized in case of event listeners to this
            try {
                // The event carries the outer registry's holder and this map's registry field with
                // the old and new values. Any exception or error from listeners is printed and
                // swallowed, so the caller's update still completes.
                Events.call(new MythicStatChangeEvent(StatRegistry.this.holder, registry, this.type, oldValue, newValue));
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }

        public void put(StatSource source, StatModifierType operation, double value) {
            this.put(source, operation, value, true);
        }

        /**
         * A source keeps one value per operation, and a new put replaces it. The same source can
         * hold entries under several operations at once. An unmatched operation stores nothing but
         * still recalculates or marks the map dirty.
         */
        public void put(StatSource source, StatModifierType operation, double value, boolean refresh) {
            switch (operation) {
                case ADDITIVE:
                    this.additives.put(source, value);
                    break;
                case ADDITIVE_MULTIPLIER:
                    this.additiveMultipliers.put(source, value);
                    break;
                case COMPOUND_MULTIPLIER:
                    this.compoundMultipliers.put(source, value);
                    break;
                case SETTER:
                    this.setters.put(source, value);
                    break;
                default:
                    break;
            }
            if (refresh) {
                this.calculateCachedValue();
            } else {
                this.dirty = true;
            }
        }

        public void remove(StatSource source) {
            this.remove(source, true);
        }

        /**
         * Clears the source from all four modifier maps, so one call removes everything that
         * source contributed.
         */
        public void remove(StatSource source, boolean refresh) {
            this.additives.remove(source);
            this.additiveMultipliers.remove(source);
            this.compoundMultipliers.remove(source);
            this.setters.remove(source);

            if (refresh) {
                this.calculateCachedValue();
            } else {
                this.dirty = true;
            }
        }

        @Override
        public Double get() {
            // Returns the cached value, which can be stale while the map is dirty.
            return this.cachedValue;
        }

        public void handleReload() {
            // Sources whose removeOnReload is false keep their modifiers through a reload.
            this.additives.keySet().removeIf(source -> source.removeOnReload());
            this.additiveMultipliers.keySet().removeIf(source -> source.removeOnReload());
            this.compoundMultipliers.keySet().removeIf(source -> source.removeOnReload());
            this.setters.keySet().removeIf(source -> source.removeOnReload());
            this.dirty = true;
        }

        @Override
        public int compareTo(StatMap other) {
            // Lower priority sorts first; equal priorities fall back to the key string, so
            // distinct stats with the same priority both stay in a TreeSet.
            int priorityComparison = Integer.compare(this.type.getPriority(), other.type.getPriority());
            if (priorityComparison == 0) {
                int val = this.type.getKey().compareTo(other.type.getKey());
                return val;
            }
            return priorityComparison;
        }
    }
}
