/*
 * Evaluates the condition by casting a configured metaskill on a cloned copy of the caller's
 * metadata, with the entity or location target set, then reading back a Boolean stored under
 * DETERMINATION_KEY. For SkillMetadataImpl clones, the metadata map is wrapped so that key lives
 * in a private per-check map while every other key passes through to the clone's map. The
 * metaskill can read and write ordinary variables, but its outcome stays in its own map. A missing
 * skill, a failed cast or an outcome that is not a Boolean all yield false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaLocationComparisonCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.mechanics.MetaSkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@MythicCondition(author = "Quintor", name = "skillCondition", aliases = {"metaSkillCondition"}, description = "Casts a Metaskill that will determine if the condition should check or not")
public class MetaSkillCondition extends SkillCondition implements ISkillMetaComparisonCondition, ISkillMetaLocationComparisonCondition, SkillHolder {

    protected final MetaSkillMechanic metaSkillMechanic;
    // Joins the config key, file name and line as key@file:line, naming this holder uniquely per
    // config line.
    protected final String internalName;
    // Key the metaskill must set to a Boolean to report the condition's result.
    public static final String DETERMINATION_KEY = "condition-outcome";

    public MetaSkillCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.internalName = mlc.getKey() + "@" + mlc.getFileName() + ":" + mlc.getLine();
        // The mechanic resolves its skill from the line and config; executeCheckLogic checks
        // hasSkill before each cast.
        this.metaSkillMechanic = new MetaSkillMechanic(getPlugin().getSkillManager(), null, line, mlc);
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public Pack getPack() {
        return null;
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        return executeCheckLogic(meta, target);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractLocation target) {
        return executeCheckLogic(meta, target);
    }

    public boolean executeCheckLogic(SkillMetadata meta, Object target) {
        // No resolved skill means no cast and a false result.
        if (!this.metaSkillMechanic.hasSkill())
            return false;

        // Targets are set on the clone, so the caller's metadata keeps its own targets.
        SkillMetadata finalMeta = createConditionMetadata(meta);

        // Targets of any other type leave the clone's targets as they were cloned.
        if (target instanceof AbstractEntity entity) {
            finalMeta.setEntityTarget(entity);
        } else if (target instanceof AbstractLocation location) {
            finalMeta.setLocationTarget(location);
        }

        MetaSkillMechanic.SkillCastOutput result = metaSkillMechanic.castWithOutput(finalMeta);

        // Only a successful cast that left a real Boolean counts; a stored string "true" or a
        // missing key both give false.
        if (result != null && result.result() == SkillResult.SUCCESS) {
            Optional<Object> outcome = result.dataOut().getMetadata(DETERMINATION_KEY);
            if (outcome.isPresent() && outcome.get() instanceof Boolean returnBoolean) {
                return returnBoolean;
            }
            return false;
        }
        return false;
    }

    // Non-Impl clones cannot be wrapped, so any outcome already present under the key is set to
    // null before the cast.
    static SkillMetadata createConditionMetadata(SkillMetadata meta) {
        // Keep the condition outcome in its own map, apart from the shared cast metadata.
        SkillMetadata clone = meta.deepClone();
        if (clone instanceof SkillMetadataImpl impl) {
            impl.setMetadata(new ConditionMetadataMap(impl.getMetadata()));
        } else {
            clone.setMetadata(DETERMINATION_KEY, null);
        }
        return clone;
    }

    // Routes DETERMINATION_KEY to the outcome map and every other key to the shared map, behaving
    // as one map to callers.
    private static final class ConditionMetadataMap extends AbstractMap<String, Object> {
        private final Map<String, Object> shared;
        /**
         * Holds at most that one key, hence capacity 1; it is synchronized because it may be read
         * and written from different threads.
         */
        private final Map<String, Object> outcome = Collections.synchronizedMap(new HashMap<>(1));

        private ConditionMetadataMap(Map<String, Object> source) {
            // Wrapping an already-wrapped map reuses its shared view instead of stacking filters,
            // so nested conditions each get a fresh outcome map. filterKeys hides any outcome in
            // the source, and mapFor never routes that key to the filtered view.
            this.shared = source instanceof ConditionMetadataMap scoped
                    ? scoped.shared
                    : Maps.filterKeys(source, key -> !DETERMINATION_KEY.equals(key));
        }

        private Map<String, Object> mapFor(Object key) {
            return DETERMINATION_KEY.equals(key) ? this.outcome : this.shared;
        }

        @Override
        public Object get(Object key) {
            return mapFor(key).get(key);
        }

        @Override
        public boolean containsKey(Object key) {
            return mapFor(key).containsKey(key);
        }

        @Override
        public Object put(String key, Object value) {
            return mapFor(key).put(key, value);
        }

        @Override
        public Object remove(Object key) {
            return mapFor(key).remove(key);
        }

        @Override
        public void clear() {
            // Clearing through the filtered view removes only non-outcome entries from the
            // underlying map.
            this.shared.clear();
            this.outcome.clear();
        }

        @Override
        public Set<Map.Entry<String, Object>> entrySet() {
            return new AbstractSet<>() {
                @Override
                public Iterator<Map.Entry<String, Object>> iterator() {
                    // Iteration runs over a snapshot of keys, with the outcome key last, so
                    // removals during iteration do not disturb it.
                    List<String> keys = new ArrayList<>(shared.keySet());
                    if (outcome.containsKey(DETERMINATION_KEY)) {
                        keys.add(DETERMINATION_KEY);
                    }
                    Iterator<String> iterator = keys.iterator();
                    return new Iterator<>() {
                        private String current;
                        private boolean canRemove;

                        @Override
                        public boolean hasNext() {
                            return iterator.hasNext();
                        }

                        @Override
                        public Map.Entry<String, Object> next() {
                            this.current = iterator.next();
                            this.canRemove = true;
                            // Each entry reads its value when next is called; setValue writes
                            // through to the map via put.
                            return new AbstractMap.SimpleEntry<>(this.current, get(this.current)) {
                                @Override
                                public Object setValue(Object value) {
                                    Object previous = put(getKey(), value);
                                    super.setValue(value);
                                    return previous;
                                }
                            };
                        }

                        @Override
                        public void remove() {
                            // Following the Iterator contract, remove is allowed once per call to
                            // next.
                            if (!this.canRemove) {
                                throw new IllegalStateException();
                            }
                            ConditionMetadataMap.this.remove(this.current);
                            this.canRemove = false;
                        }
                    };
                }

                @Override
                public int size() {
                    return shared.size() + outcome.size();
                }

                @Override
                public void clear() {
                    ConditionMetadataMap.this.clear();
                }
            };
        }
    }
}
