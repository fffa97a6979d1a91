/*
 * Declares how skills are registered and looked up, and how mechanics, targeters, conditions and
 * audiences are parsed from config strings. Three default methods build on those calls:
 * processTargets fills a metadata's targets from a targeter, purgeExpiredCooldowns walks
 * getSkills, and getAuraComponentFactory creates aura components. It finds their classes through
 * the nested AuraComponents registry, which scans the annotated classes on the first lookup and
 * keeps the result for later calls.
 */
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.auras.components.AuraComponentFactory;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.skills.targeters.CustomTargeter;
import io.lumine.mythic.core.skills.targeters.IEntitySelector;
import io.lumine.mythic.core.skills.targeters.ILocationSelector;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the loaded skills and builds mechanics, targeters, conditions and audiences from their
 * config lines.
 */
public interface SkillManager {

    void queueAfterLoad(Runnable r);

    void queueSecondPass(Runnable r);

    SkillCaster getCaster(AbstractEntity entity);

    void registerSkill(String internalName, Skill skill);

    Optional<Skill> getSkill(String internalName);

    Optional<Skill> getSkill(File file, String internalName);

    Optional<Skill> getSkill(File file, SkillHolder parent, String internalName);

    Collection<String> getSkillNames();

    Collection<Skill> getSkills();

    SkillMechanic getMechanic(String skill);

    SkillTargeter getTargeter(String search, MythicLineConfig mlc);

    SkillTargeter getTargeter(String strTarget);

    AbstractLocation getLocationTarget(SkillTargeter targeter, SkillMetadata data);

    SkillCondition getCondition(String condition);

    List<SkillCondition> getConditions(List<String> block);

    List<SkillCondition> getConditions(String block);

    SkillAudience getAudience(String line);

    /**
     * Sets the targets of the metadata from a targeter (entities for entity targeters, locations
     * for location targeters) and applies the targeter's filters; returns the same metadata.
     */
    default SkillMetadata processTargets(SkillMetadata data, SkillTargeter targeter) {
        // A custom targeter is replaced by the targeter it wraps; if it wraps none, used becomes
        // null, neither branch below matches, and the metadata is returned with its targets
        // unchanged.
        SkillTargeter used = targeter;
        if (used instanceof CustomTargeter custom) {
            used = custom.getTargeter().orElse(null);
        }
        if (used instanceof IEntityTargeter entityTargeter) {
            final Collection<AbstractEntity> entities = entityTargeter.getEntities(data);
            // The result is copied into a fresh list, so later filtering changes the metadata's
            // list rather than the targeter's collection; a null result becomes an empty list.
            data.setEntityTargets(entities == null ? new ArrayList<>() : new ArrayList<>(entities));
            // Clearing the other kind of target leaves the metadata holding entity targets only,
            // so a mechanic does not see locations left from an earlier targeter.
            data.setLocationTargets(null);
            if (used instanceof IEntitySelector selector) {
                // Filtering runs after the targets are set, since the selector works on the
                // metadata's target list.
                selector.filter(data, false);
            }
        } else if (used instanceof ILocationTargeter locationTargeter) {
            final Collection<AbstractLocation> locations = locationTargeter.getLocations(data);
            data.setLocationTargets(locations == null ? new ArrayList<>() : new ArrayList<>(locations));
            // As in the entity branch, entity targets are cleared so only locations remain.
            data.setEntityTargets(null);
            if (used instanceof ILocationSelector selector) {
                selector.filter(data);
            }
        }
        return data;
    }

    /**
     * Drops the cooldowns that have run out from every loaded skill and its mechanics.
     */
    default void purgeExpiredCooldowns() {
        // A skill can match both checks below; a meta skill that is also an AbstractSkill has its
        // own cooldowns and those of each of its mechanics purged.
        for (Skill skill : this.getSkills()) {
            if (skill instanceof AbstractSkill abstractSkill) {
                abstractSkill.purgeExpiredCooldowns();
            }
            if (skill instanceof MetaSkill metaSkill) {
                for (SkillMechanic mechanic : metaSkill.getMechanics()) {
                    mechanic.purgeExpiredCooldowns();
                }
            }
        }
    }

    /**
     * Builds the factory of an aura component ({@code onTick{...}}, {@code stat{...}}) for an aura
     * mechanic; null if no component has that name. Components are the classes annotated
     * {@link MythicAuraComponent} in the aura components package, built from (mechanic, config).
     */
    default AuraComponentFactory getAuraComponentFactory(String name, AuraMechanic mechanic, MythicLineConfig config) {
        // Checked here because AuraComponents.get upper-cases the name and needs it to be
        // non-null.
        if (name == null) return null;
        // The lookup ignores case, so "onTick" and "ONTICK" find the same class.
        final Class<?> clazz = AuraComponents.get(name);
        if (clazz == null) return null;
        try {
            // Each component must have a public constructor taking (AuraMechanic,
            // MythicLineConfig); the same mechanic and config are passed on to it.
            return (AuraComponentFactory) clazz.getConstructor(AuraMechanic.class, MythicLineConfig.class).newInstance(mechanic, config);
        } catch (Exception ex) {
            // A missing constructor, a failing constructor or a wrong cast is logged here and ends
            // as null, the same result as an unknown name.
            MythicLogger.error("Failed to construct aura component {0}", name);
            MythicLogger.handleMinorError(ex);
            return null;
        }
    }

    /**
     * The aura components by upper-cased name and alias, scanned once from the plugin's jar.
     */
    final class AuraComponents {
        private static final String PACKAGE = "io.lumine.mythic.core.skills.auras.components";
        /**
         * Volatile, so a thread that reads a non-null value also sees the map that was filled
         * before it was published.
         */
        private static volatile Map<String, Class<?>> components;

        private AuraComponents() {
        }

        static Class<?> get(String name) {
            // Read once into a local, so the check and the lookup use the same map.
            Map<String, Class<?>> map = components;
            if (map == null) {
                synchronized (AuraComponents.class) {
                    // Read again under the lock, since another thread may have finished the scan
                    // while this one waited; without it the scan could run twice.
                    map = components;
                    if (map == null) {
                        // The map is filled completely before it is stored in components, so no
                        // thread ever looks names up in a half-built map.
                        map = new ConcurrentHashMap<>();
                        for (Class<?> clazz : AnnotationUtil.getAnnotatedClasses(MythicBukkit.inst(), PACKAGE, MythicAuraComponent.class)) {
                            // Annotated classes that are not aura component factories are skipped,
                            // so the cast in getAuraComponentFactory only meets registered factory
                            // classes.
                            if (!AuraComponentFactory.class.isAssignableFrom(clazz)) continue;
                            final MythicAuraComponent annotation = clazz.getAnnotation(MythicAuraComponent.class);
                            // Names and aliases share one upper-cased key space; if two classes
                            // claim the same key, the class scanned later replaces the earlier
                            // one.
                            map.put(annotation.name().toUpperCase(Locale.ROOT), clazz);
                            for (String alias : annotation.aliases()) {
                                map.put(alias.toUpperCase(Locale.ROOT), clazz);
                            }
                        }
                        components = map;
                    }
                }
            }
            // The query is upper-cased with the same root locale as the keys, so for example
            // "stat" finds the key "STAT".
            return map.get(name.toUpperCase(Locale.ROOT));
        }
    }
}
