/*
 * Keeps one caster's stat values. Each stat type gets a StatMap, created on first use, which
 * stores the modifiers added by each source and caches a clamped result. Maps for pre- and
 * post-execution stats are also indexed by trigger in sets sorted by priority. Changes made with
 * the plain methods recompute at once and fire a change event. The silent variants only mark the
 * map dirty, so updateDirtyStats must run before get reflects them. refresh moves every map onto
 * the currently registered stat types after a reload.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;

import lombok.Data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class StatRegistry implements StatSnapshot {
    /**
     * Shared empty result returned by the pre- and post-process lookups when a trigger has no
     * indexed stats.
     */
    private static final TreeSet<StatMap> EMPTY_SET = Sets.newTreeSet();
    private final StatExecutor manager;
    private final SkillCaster holder;
    private final Map<StatType, StatMap> stats = Maps.newConcurrentMap();
    private final Map<SkillTrigger, List<StatMap>> statsByApplication = Maps.newConcurrentMap();
    /**
     * Sets ordered by StatMap.compareTo. Because they use that ordering, a map must be removed
     * while its type still gives its current position.
     */
    private final Map<SkillTrigger, TreeSet<StatMap>> preProcessedStats = Maps.newConcurrentMap();
    private final Map<SkillTrigger, TreeSet<StatMap>> postProcessedStats = Maps.newConcurrentMap();

    public StatRegistry(StatExecutor manager, SkillCaster holder) {
        this.manager = manager;
        this.holder = holder;
        // Only stats whose base value isn't zero are created up front; all others are created
        // lazily by the first get or put.
        for (StatType stat : manager.getNonZeroBaseStats())
            compute(stat);
    }

    /**
     * Get-or-create. A new map is stored before init runs, so its first value calculation, and any
     * change event that fires, sees a registered map. Indexing by trigger comes after.
     */
    private StatMap compute(StatType type) {
        StatMap stat = stats.get(type);
        if (stat == null) {
            stat = new StatMap(this, type);
            stats.put(type, stat);
            stat.init();
            indexByTrigger(type, stat);
        }
        return stat;
    }

    private void indexByTrigger(StatType type, StatMap stat) {
        // Stats with any other execution point live only in the stats map and are never placed in
        // either trigger index.
        if (type.getExecutionPoint() == StatExecution.PRE)
            for (SkillTrigger app : type.getApplicableTriggers())
                preProcessedStats.computeIfAbsent(app, c -> Sets.newTreeSet()).add(stat);
        else if (type.getExecutionPoint() == StatExecution.POST)
            for (SkillTrigger app : type.getApplicableTriggers())
                postProcessedStats.computeIfAbsent(app, c -> Sets.newTreeSet()).add(stat);
    }

    /**
     * Returns the cached value. A silent change shows here only after updateIfDirty or
     * updateDirtyStats.
     */
    public double get(StatType type) {
        return compute(type).get();
    }

    public void putBaseValue(StatType type, double value) {
        compute(type).setBaseValue(value);
    }

    public void putBaseValueSilently(StatType type, double value) {
        compute(type).setBaseValueSilently(value);
    }

    public void putValue(StatType type, StatSource source, StatModifierType operation, double value) {
        compute(type).put(source, operation, value, true);
    }

    public void putValueSilently(StatType type, StatSource source, StatModifierType operation, double value) {
        compute(type).put(source, operation, value, false);
    }

    /**
     * Does not create a map for an unknown type; removing from a missing stat does nothing.
     */
    public void removeValue(StatType type, StatSource source) {
        StatMap stat = stats.get(type);
        if (stat != null)
            stat.remove(source);
    }

    public void removeValueSilently(StatType type, StatSource source) {
        StatMap stat = stats.get(type);
        if (stat != null)
            stat.remove(source, false);
    }

    public Collection<StatType> getApplicableStats() {
        return Collections.unmodifiableCollection(stats.keySet());
    }

    public Map<StatType, StatMap> getStatMaps() {
        return stats;
    }

    public Collection<StatType> getApplicableStats(SkillTrigger trigger) {
        // Builds a new unmodifiable set each call, so later registry changes do not show in it.
        return stats.keySet().stream().filter(stat -> stat.isApplicable(trigger)).collect(Collectors.toUnmodifiableSet());
    }

    public Collection<StatMap> getPreProcessStats(SkillTrigger trigger) {
        // Returns the live sorted set, not a copy, so callers see later indexing changes.
        return preProcessedStats.getOrDefault(trigger, EMPTY_SET);
    }

    public Collection<StatMap> getPostProcessStats(SkillTrigger trigger) {
        return postProcessedStats.getOrDefault(trigger, EMPTY_SET);
    }

    public Optional<StatMap> getStatData(StatType type) {
        return Optional.ofNullable(stats.getOrDefault(type, null));
    }

    public boolean isEmpty() {
        return stats.isEmpty();
    }

    /**
     * Holds only each stat's base value, keyed by the stat's string key; source modifiers are left
     * out.
     */
    public HashMap<String, Double> getBaseStats() {
        HashMap<String, Double> map = Maps.newHashMap();
        for (StatMap statMap : stats.values()) {
            StatType type = statMap.getType();
            double baseValue = statMap.getBaseValue();
            map.put(type.getKey(), baseValue);
        }
        return map;
    }

    public void updateDirtyStats() {
        stats.values().forEach(StatMap::updateIfDirty);
    }

    // Rebinds each stat map to the currently registered stat type of the same key
    public void refresh() {
        ConcurrentMap<StatType, StatMap> stats = Maps.newConcurrentMap();
        // Old types whose key is no longer registered are left out of the new map, so their
        // StatMaps are dropped along with all their modifiers.
        for (Map.Entry<StatType, StatMap> entry : this.stats.entrySet()) {
            String key = entry.getKey().getKey();
            StatMap statMap = entry.getValue();
            Optional<StatType> maybeNewStat = MythicBukkit.inst().getStatManager().getStat(key);
            if (maybeNewStat.isEmpty()) {
                // Remove from application sets as well
                statsByApplication.forEach((skillTrigger, statMaps) -> {
                    statMaps.remove(statMap);
                    if (statMaps.isEmpty())
                        statsByApplication.remove(skillTrigger);
                });
                preProcessedStats.forEach((skillTrigger, statMaps) -> {
                    statMaps.remove(statMap);
                    if (statMaps.isEmpty())
                        preProcessedStats.remove(skillTrigger);
                });
                postProcessedStats.forEach((skillTrigger, statMaps) -> {
                    statMaps.remove(statMap);
                    if (statMaps.isEmpty())
                        postProcessedStats.remove(skillTrigger);
                });

                continue;
            }
            StatType newStat = maybeNewStat.get();
            // The new type may sort or apply differently, so the map is re-indexed under it.
            preProcessedStats.values().forEach(set -> set.remove(statMap));
            postProcessedStats.values().forEach(set -> set.remove(statMap));
            statMap.setType(newStat);
            indexByTrigger(newStat, statMap);
            stats.put(newStat, statMap);

            statMap.handleReload();
        }

        // The map is filled in place rather than replaced because the stats field is final and
        // getStatMaps hands out this same instance.
        this.stats.clear();
        this.stats.putAll(stats);
        // Recalculates the maps whose reload-removable modifiers were dropped.
        updateDirtyStats();
    }

    public StatExecutor getManager() {
        return manager;
    }

    public SkillCaster getHolder() {
        return holder;
    }

    public Map<SkillTrigger, List<StatMap>> getStatsByApplication() {
        return statsByApplication;
    }

    public Map<SkillTrigger, TreeSet<StatMap>> getPreProcessedStats() {
        return preProcessedStats;
    }

    public Map<SkillTrigger, TreeSet<StatMap>> getPostProcessedStats() {
        return postProcessedStats;
    }
    
    @Data
    public class StatMap implements Comparable<StatMap>{
        private StatType type;
        private StatRegistry registry;
        /**
         * Replaced by the type's own base value as soon as init runs.
         */
        private double baseValue = 1.0;
        /**
         * Each source has at most one entry per operation. A source can still hold entries in
         * several of the four maps at once.
         */
        private final Map<StatSource,Double> additives = Maps.newConcurrentMap();
        private final Map<StatSource,Double> additiveMultipliers = Maps.newConcurrentMap();
        private final Map<StatSource,Double> compoundMultipliers = Maps.newConcurrentMap();
        private final Map<StatSource,Double> setters = Maps.newConcurrentMap();

        private double cachedAdditives = 0.0;
        private double cachedAdditiveMultipliers = 1.0;
        private double cachedValue = 0.0;
        /**
         * Set by the silent operations and cleared by updateIfDirty just before it recalculates.
         */
        private boolean dirty = false;

        public StatMap(StatRegistry registry, StatType type) {
            this.type = type;
            this.registry = registry;
        }

        public void init() {
            double startingValue = type.getBaseValue(registry);
            setBaseValue(startingValue);
        }

        public void setBaseValue(double value) {
            this.baseValue = value;
            calculateCachedValue();
        }

        public void setBaseValueSilently(double value) {
            this.baseValue = value;
            dirty = true;
        }

        public void updateIfDirty() {
            if (dirty) {
                dirty = false;
                calculateCachedValue();
            }
        }

        /**
         * The value is base plus all additives, then multiplied by one plus the sum of the
         * additive multipliers, then by each compound multiplier, and then replaced by a setter if
         * one exists. Example: base 10 with additive 5 gives 15. Multipliers 0.2 and 0.3 give 15 ×
         * 1.5 = 22.5. A compound multiplier of 2 gives 45, and a max of 40 clamps that to 40.
         */
        public void calculateCachedValue() {
            double cachedValue = this.baseValue + this.additives.values().stream().mapToDouble(Double::doubleValue).sum();
            if (!this.additiveMultipliers.isEmpty())
                cachedValue *= (1+this.additiveMultipliers.values().stream().mapToDouble(Double::doubleValue).sum());
            if (!this.compoundMultipliers.isEmpty())
                for (Double value : this.compoundMultipliers.values())
                    cachedValue *=  value;
            if (!this.setters.isEmpty())
                for (Double value : this.setters.values())
                    cachedValue = value;

            cachedValue = Numbers.clamp(cachedValue, type.getMinValue(), type.getMaxValue());
            // The event fires only when the clamped result differs from the stored one. Because
            // cachedValue starts at 0.0, init fires it for any non-zero starting value.
            if (cachedValue != this.cachedValue) {
                try {
                    double oldValue = this.cachedValue;
                    // The new value is stored before the event is fired. A listener that throws,
                    // even with an Error, is only logged and does not undo the update.
                    this.cachedValue = cachedValue;
                    Events.call(new MythicStatChangeEvent(holder, type, oldValue, cachedValue));
                } catch (Error | Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // This method will also recalculate the value
        public void put(StatSource source, StatModifierType operation, double value) {
            put(source, operation, value, true);
        }

        public void put(StatSource source, StatModifierType operation, double value, boolean refresh) {
            // A put replaces only this source's entry under the given operation. Its entries under
            // the other operations stay in place.
            switch (operation) {
                case ADDITIVE -> {
                    additives.put(source, value);
                    cachedAdditives = additives.values().stream().mapToDouble(Double::doubleValue).sum();
                }
                case ADDITIVE_MULTIPLIER -> {
                    additiveMultipliers.put(source, value);
                    cachedAdditiveMultipliers = 1 + additiveMultipliers.values().stream().mapToDouble(Double::doubleValue).sum();
                }
                case COMPOUND_MULTIPLIER -> {
                    compoundMultipliers.put(source, value);
                }
                case SETTER -> {
                    setters.put(source, value);
                }
            }
            if (refresh)
                calculateCachedValue();
            else
                dirty = true;
        }

        public void remove(StatSource source) {
            remove(source, true);
        }

        /**
         * Clears the source from all four operation maps, whichever one it was added under.
         */
        public void remove(StatSource source, boolean refresh) {
            additives.remove(source);
            additiveMultipliers.remove(source);
            compoundMultipliers.remove(source);
            setters.remove(source);
            if (refresh)
                calculateCachedValue();
            else
                dirty = true;
        }

        public double get() {
            return this.cachedValue;
        }

        public void handleReload() {
            // Only sources flagged for removal on reload are dropped. The recalculation is left
            // for updateIfDirty.
            additives.keySet().removeIf(StatSource::removeOnReload);
            additiveMultipliers.keySet().removeIf(StatSource::removeOnReload);
            compoundMultipliers.keySet().removeIf(StatSource::removeOnReload);
            setters.keySet().removeIf(StatSource::removeOnReload);
            dirty = true;
        }

        @Override
        public int compareTo(StatMap other) {
            // Sorts by ascending priority, so a priority 1 stat comes before a priority 5 one.
            // Ties fall back to the stat key, which keeps stats with the same priority from
            // looking like duplicates in the TreeSets.
            int priorityComparison = Integer.compare(this.type.getPriority(), other.type.getPriority());
            if (priorityComparison == 0) {
                // Same priority: order by stat key
                return this.type.getKey().compareTo(other.type.getKey());
            }
            return priorityComparison;
        }

    }

}
