/*
 * Tracks stat values for one SkillCaster as one StatMap per StatType, created lazily on the first
 * read or write. Each StatMap holds a base value and three modifier maps keyed by StatSource, one
 * per StatModifierType, plus typeMap, which records the map a source was put into so removal needs
 * only the source. Each put, remove or base change recomputes cachedValue and fires a
 * MythicStatChangeEvent when the result differs; reads just return that cache.
 */
package io.lumine.mythic.core.skills.stats;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.events.MythicStatChangeEvent;
import io.lumine.mythic.bukkit.utils.Events;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class StatRegistry {
    private final SkillCaster holder;
    /**
     * Concurrent map, so stats can be created and read from several threads without outside
     * locking.
     */
    private final Map<StatType, StatRegistry.StatMap> stats = Maps.newConcurrentMap();

    public double get(StatType type) {
        // Reading an unseen stat creates its StatMap, so it returns the type's base value and the
        // stat then shows up in getApplicableStats.
        return this.stats.computeIfAbsent(type, x -> new StatRegistry.StatMap(type)).get();
    }

    public void putBaseValue(StatType type, double value) {
        this.stats.computeIfAbsent(type, x -> new StatRegistry.StatMap(type)).setBaseValue(value);
    }

    public void putValue(StatType type, StatSource source, StatModifierType operation, double value) {
        this.stats.computeIfAbsent(type, x -> new StatRegistry.StatMap(type)).put(source, operation, value);
    }

    /**
     * Unlike the other mutators this creates nothing; an unknown type or source is a no-op.
     */
    public void removeValue(StatType type, StatSource source) {
        StatRegistry.StatMap stat = this.stats.get(type);
        if (stat != null) {
            stat.remove(source);
        }
    }

    public Collection<StatType> getApplicableStats() {
        // A read-only view over the live key set, so stats added later appear in it.
        return Collections.unmodifiableCollection(this.stats.keySet());
    }

    public Optional<StatRegistry.StatMap> getStatData(StatType type) {
        return Optional.ofNullable(this.stats.getOrDefault(type, null));
    }

    public boolean isEmpty() {
        return this.stats.isEmpty();
    }

    /**
     * Only base values, keyed by each type's key string; modifiers are ignored.
     */
    public HashMap<String, Double> getBaseStats() {
        HashMap<String, Double> map = Maps.newHashMap();

        for (StatRegistry.StatMap statMap : this.stats.values()) {
            StatType type = statMap.getType();
            double baseValue = statMap.getBaseValue();
            map.put(type.getKey(), baseValue);
        }

        return map;
    }

    public SkillCaster getHolder() {
        return this.holder;
    }

    public StatRegistry(SkillCaster holder) {
        this.holder = holder;
    }

    /**
     * Per-stat state; as an inner class it reaches the outer holder for change events.
     */
    public class StatMap {
        private final StatType type;
        private double baseValue;
        private final Map<StatSource, Double> additives;
        private final Map<StatSource, Double> additiveMultipliers;
        private final Map<StatSource, Double> compoundMultipliers;
        /**
         * Maps each source to the operation it was last put with, so remove knows which modifier
         * map to clear.
         */
        private final Map<StatSource, StatModifierType> typeMap;
        /**
         * Running sum of additives, kept in step by put and remove.
         */
        private double cachedAdditives;
        /**
         * One plus the sum of additive multipliers, kept in step by put and remove.
         */
        private double cachedAdditiveMultipliers;
        /**
         * Last computed result; get returns this without recomputing.
         */
        private double cachedValue;

        public void setBaseValue(double value) {
            this.baseValue = value;
            this.calculateCachedValue();
        }

        public void calculateCachedValue() {
            // Worked example: base 10, additives 5, additive multipliers 0.5 and 0.2, compound 2
            // gives (10 + 5) × 0.7 × 2 = 21.
            double cachedValue = this.baseValue
                    + this.additives.values().stream().mapToDouble(Double::doubleValue).sum();
            // Skipped when empty, so having no additive multipliers leaves the value unscaled
            // instead of multiplying by an empty sum of 0.
            if (!this.additiveMultipliers.isEmpty()) {
                cachedValue *= this.additiveMultipliers.values().stream().mapToDouble(Double::doubleValue).sum();
            }

            if (!this.compoundMultipliers.isEmpty()) {
                // Each compound multiplier scales the running value in turn, so they combine as a
                // product.
                for (Double value : this.compoundMultipliers.values()) {
                    cachedValue *= value.doubleValue();
                }
            }

            // Only a real change fires an event, so an unchanged recomputation stays silent.
            if (cachedValue != this.cachedValue) {
                try {
                    double oldValue = this.cachedValue;
                    // The cache is written before the event fires, so listeners reading get see
                    // the new value.
                    this.cachedValue = cachedValue;
                    Events.call(new MythicStatChangeEvent(StatRegistry.this.holder, this.type, oldValue, cachedValue));
                } catch (Error | Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        /**
         * A second put from the same source into the same map replaces that source's earlier
         * value.
         */
        public void put(StatSource source, StatModifierType operation, double value) {
            switch (operation) {
                case ADDITIVE:
                    this.additives.put(source, value);
                    this.cachedAdditives = this.additives.values().stream().mapToDouble(Double::doubleValue).sum();
                    break;
                case ADDITIVE_MULTIPLIER:
                    this.additiveMultipliers.put(source, value);
                    this.cachedAdditiveMultipliers =
                            1.0 + this.additiveMultipliers.values().stream().mapToDouble(Double::doubleValue).sum();
                    break;
                case COMPOUND_MULTIPLIER:
                    // Compound multipliers keep no running cache; calculateCachedValue multiplies
                    // them directly.
                    this.compoundMultipliers.put(source, value);
            }

            // Recorded before recomputation so a later remove can find this source.
            this.typeMap.put(source, operation);
            this.calculateCachedValue();
        }

        public void remove(StatSource source) {
            // A source never put gives null, so nothing changes and no event fires.
            StatModifierType operation = this.typeMap.remove(source);
            if (operation == null) {
                return;
            }

            switch (operation) {
                case ADDITIVE:
                    this.additives.remove(source);
                    this.cachedAdditives = this.additives.values().stream().mapToDouble(Double::doubleValue).sum();
                    break;
                case ADDITIVE_MULTIPLIER:
                    this.additiveMultipliers.remove(source);
                    this.cachedAdditiveMultipliers =
                            1.0 + this.additiveMultipliers.values().stream().mapToDouble(Double::doubleValue).sum();
                    break;
                case COMPOUND_MULTIPLIER:
                    this.compoundMultipliers.remove(source);
            }
            this.calculateCachedValue();
        }

        public double get() {
            return this.cachedValue;
        }

        public StatType getType() {
            return this.type;
        }

        public double getBaseValue() {
            return this.baseValue;
        }

        /**
         * Returns the live map; writing to it directly does not recompute cachedValue until the
         * next put, remove or setBaseValue.
         */
        public Map<StatSource, Double> getAdditives() {
            return this.additives;
        }

        public Map<StatSource, Double> getAdditiveMultipliers() {
            return this.additiveMultipliers;
        }

        public Map<StatSource, Double> getCompoundMultipliers() {
            return this.compoundMultipliers;
        }

        public Map<StatSource, StatModifierType> getTypeMap() {
            return this.typeMap;
        }

        public double getCachedAdditives() {
            return this.cachedAdditives;
        }

        public double getCachedAdditiveMultipliers() {
            return this.cachedAdditiveMultipliers;
        }

        public double getCachedValue() {
            return this.cachedValue;
        }

        /**
         * These setters overwrite caches with no recomputation and no change event.
         */
        public void setCachedAdditives(double cachedAdditives) {
            this.cachedAdditives = cachedAdditives;
        }

        public void setCachedAdditiveMultipliers(double cachedAdditiveMultipliers) {
            this.cachedAdditiveMultipliers = cachedAdditiveMultipliers;
        }

        public void setCachedValue(double cachedValue) {
            this.cachedValue = cachedValue;
        }

        /**
         * Compares base value, all three caches, the type and every modifier map; the outer holder
         * is not compared.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof StatRegistry.StatMap)) {
                return false;
            } else {
                StatRegistry.StatMap other = (StatRegistry.StatMap) o;
                // canEqual lets a subclass refuse equality, keeping the comparison symmetric.
                if (!other.canEqual(this)) {
                    return false;
                }
                if (Double.compare(this.getBaseValue(), other.getBaseValue()) != 0) {
                    return false;
                } else if (Double.compare(this.getCachedAdditives(), other.getCachedAdditives()) != 0) {
                    return false;
                } else if (Double.compare(this.getCachedAdditiveMultipliers(),
                        other.getCachedAdditiveMultipliers()) != 0) {
                    return false;
                } else if (Double.compare(this.getCachedValue(), other.getCachedValue()) != 0) {
                    return false;
                } else {
                    Object this$type = this.getType();
                    Object other$type = other.getType();
                    if (this$type == null ? other$type != null : !this$type.equals(other$type)) {
                        return false;
                    }
                    Object this$additives = this.getAdditives();
                    Object other$additives = other.getAdditives();
                    if (this$additives == null ? other$additives != null : !this$additives.equals(other$additives)) {
                        return false;
                    }
                    Object this$additiveMultipliers = this.getAdditiveMultipliers();
                    Object other$additiveMultipliers = other.getAdditiveMultipliers();
                    if (this$additiveMultipliers == null ? other$additiveMultipliers != null
                            : !this$additiveMultipliers.equals(other$additiveMultipliers)) {
                        return false;
                    }
                    Object this$compoundMultipliers = this.getCompoundMultipliers();
                    Object other$compoundMultipliers = other.getCompoundMultipliers();
                    if (this$compoundMultipliers == null ? other$compoundMultipliers != null
                            : !this$compoundMultipliers.equals(other$compoundMultipliers)) {
                        return false;
                    }
                    Object this$typeMap = this.getTypeMap();
                    Object other$typeMap = other.getTypeMap();
                    if (this$typeMap == null ? other$typeMap != null : !this$typeMap.equals(other$typeMap)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        protected boolean canEqual(Object other) {
            return other instanceof StatRegistry.StatMap;
        }

        /**
         * Mixes the same fields as equals using multiplier 59 and 43 for nulls; because the maps
         * are mutable, the hash shifts as modifiers change.
         */
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            long $baseValue = Double.doubleToLongBits(this.getBaseValue());
            // Folds the 64-bit pattern of the double into an int by XOR of its high and low
            // halves.
            result = result * 59 + (int) ($baseValue >>> 32 ^ $baseValue);
            long $cachedAdditives = Double.doubleToLongBits(this.getCachedAdditives());
            result = result * 59 + (int) ($cachedAdditives >>> 32 ^ $cachedAdditives);
            long $cachedAdditiveMultipliers = Double.doubleToLongBits(this.getCachedAdditiveMultipliers());
            result = result * 59 + (int) ($cachedAdditiveMultipliers >>> 32 ^ $cachedAdditiveMultipliers);
            long $cachedValue = Double.doubleToLongBits(this.getCachedValue());
            result = result * 59 + (int) ($cachedValue >>> 32 ^ $cachedValue);
            Object $type = this.getType();
            result = result * 59 + ($type == null ? 43 : $type.hashCode());
            Object $additives = this.getAdditives();
            result = result * 59 + ($additives == null ? 43 : $additives.hashCode());
            Object $additiveMultipliers = this.getAdditiveMultipliers();
            result = result * 59 + ($additiveMultipliers == null ? 43 : $additiveMultipliers.hashCode());
            Object $compoundMultipliers = this.getCompoundMultipliers();
            result = result * 59 + ($compoundMultipliers == null ? 43 : $compoundMultipliers.hashCode());
            Object $typeMap = this.getTypeMap();
            result = result * 59 + ($typeMap == null ? 43 : $typeMap.hashCode());
            return result;
        }

        public String toString() {
            return "StatRegistry.StatMap(type=" + this.getType() + ", baseValue=" + this.getBaseValue()
                    + ", additives=" + this.getAdditives() + ", additiveMultipliers="
                    + this.getAdditiveMultipliers() + ", compoundMultipliers="
                    + this.getCompoundMultipliers() + ", typeMap=" + this.getTypeMap()
                    + ", cachedAdditives=" + this.getCachedAdditives() + ", cachedAdditiveMultipliers="
                    + this.getCachedAdditiveMultipliers() + ", cachedValue=" + this.getCachedValue() + ")";
        }

        /**
         * type must be non-null, since its base value is read during construction.
         */
        public StatMap(StatType type) {
            // The base value is replaced by the stat's own value a few lines below. The cached
            // value then starts at that base value, since no modifiers are present yet.
            this.baseValue = 1.0;
            this.additives = Maps.newConcurrentMap();
            this.additiveMultipliers = Maps.newConcurrentMap();
            this.compoundMultipliers = Maps.newConcurrentMap();
            this.typeMap = Maps.newConcurrentMap();
            this.cachedAdditives = 0.0;
            // 1.0 equals one plus the sum of an empty map of additive multipliers.
            this.cachedAdditiveMultipliers = 1.0;
            this.cachedValue = 0.0;
            this.type = type;
            this.baseValue = type.getBaseValue();
            this.cachedValue = this.baseValue;
        }
    }
}
