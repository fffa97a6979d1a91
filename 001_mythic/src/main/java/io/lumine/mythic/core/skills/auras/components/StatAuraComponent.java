/*
 * Applies a stat modifier to the first entity target of an aura's skill for as long as the aura
 * runs. On start, the stat key and modifier type are resolved against that target. The value is
 * multiplied by the tracker's stack count and written into the target's stat registry, with this
 * component as the source. Each tick re-evaluates the value and rewrites the registry entry only
 * when it changed, and stopping removes the entry keyed by this component. The nested Factory
 * reads the config line once and builds one component per aura tracker.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Collection;
import java.util.Optional;

/**
 * As a StatSource, the component passes itself as the source key, which lets auraStop remove
 * exactly the entry that auraStart and auraTick wrote.
 */
public class StatAuraComponent implements AuraComponent, StatSource {

    private final MythicBukkit plugin;
    private final Aura.AuraTracker tracker;
    private final PlaceholderString stat;
    private final PlaceholderString modifier;
    private final PlaceholderDouble modifierValue;
    /**
     * Set only once auraStart has accepted a target; it stays null when there is no target or the
     * target is neither a player nor a mythic mob.
     */
    private AbstractEntity target;
    /**
     * Starts empty, so the ifPresent calls in auraTick and auraStop do nothing until a registry is
     * found; it can also stay empty if the stat manager has none for the target.
     */
    private Optional<StatRegistry> registry = Optional.empty();
    private StatType statType;
    private StatModifierType modifierType;
    /**
     * The last value written to the registry, already multiplied by stacks; auraTick compares
     * against it to skip redundant writes.
     */
    private double value;
    /**
     * Set only after every lookup succeeded, so an aura that failed to start neither updates nor
     * removes anything.
     */
    private boolean initialized;

    public StatAuraComponent(MythicBukkit plugin, Aura.AuraTracker tracker, PlaceholderString stat, PlaceholderString modifier, PlaceholderDouble modifierValue) {
        this.plugin = plugin;
        this.tracker = tracker;
        this.stat = stat;
        this.modifier = modifier;
        this.modifierValue = modifierValue;
    }

    @Override
    public void auraStart() {
        SkillMetadata data = tracker.getSkillMetadata();
        AbstractEntity entityTarget = firstEntityTarget(data.getEntityTargets());
        if (entityTarget == null) return;
        // Entities other than players and mythic mobs are skipped and get no modifier.
        if (!entityTarget.isPlayer() && !plugin.getMobManager().isMythicMob(entityTarget)) {
            return;
        }

        this.target = entityTarget;
        String statKey = stat.get(data, target);
        Optional<StatType> statEntry = plugin.getStatManager().getStat(statKey);
        // An unknown stat key leaves target set but initialized false, so later ticks return
        // early.
        if (statEntry.isEmpty()) {
            return;
        }
        this.statType = statEntry.get();
        // The configured text is upper-cased before lookup, so "additive" and "ADDITIVE" select
        // the same type.
        this.modifierType = StatModifierType.get(modifier.get(data, target).toUpperCase());
        this.registry = plugin.getStatManager().getStatRegistry(target);
        // Example: a value of 2.5 with 3 stacks stores 7.5.
        this.value = this.modifierValue.get(data, target) * tracker.getStacks();

        this.registry.ifPresent(r -> r.putValue(this.statType, this, this.modifierType, this.value));
        this.initialized = true;
    }

    @Override
    public void auraTick() {
        if (!initialized || target == null) return;

        SkillMetadata data = tracker.getSkillMetadata();
        double updated = this.modifierValue.get(data, target) * tracker.getStacks();
        // Exact double comparison: if the placeholder result and the stack count are unchanged, no
        // registry write happens.
        if (updated == this.value) return;

        this.value = updated;
        this.registry.ifPresent(r -> r.putValue(this.statType, this, this.modifierType, updated));
    }

    @Override
    public void auraStop() {
        if (!initialized) return;
        this.registry.ifPresent(r -> r.removeValue(this.statType, this));
    }

    @Override
    public boolean removeOnReload() {
        return false;
    }

    /**
     * Takes the first element in the collection's iteration order; a null or empty collection
     * yields null, which auraStart treats as "no target".
     */
    private AbstractEntity firstEntityTarget(Collection<AbstractEntity> targets) {
        if (targets == null || targets.isEmpty()) return null;
        return targets.iterator().next();
    }

    @MythicAuraComponent(name = "stat", aliases = {"stats", "stataura"}, description = "Applies stat modifiers while aura is active")
    public static class Factory implements AuraComponentFactory {

        private final MythicBukkit plugin;
        private final AuraMechanic mechanic;
        private final PlaceholderString stat;
        private final PlaceholderString modifier;
        private final PlaceholderDouble modifierValue;

        // The stat is read from stat/s with no default. The modifier type comes from
        // type/t/modifier/mod/m and defaults to the ADDITIVE name. The value comes from
        // value/val/v and defaults to 0.
        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            this.plugin = mechanic.getPlugin();
            this.stat = mlc.getPlaceholderString(new String[]{"stat", "s"}, null);
            this.modifier = mlc.getPlaceholderString(new String[]{"type", "t", "modifier", "mod", "m"}, StatModifierType.ADDITIVE.toString());
            this.modifierValue = mlc.getPlaceholderDouble(new String[]{"value", "val", "v"}, 0, new String[0]);

            if (stat == null) {
                // A missing stat only logs a config error; construction continues and create later
                // refuses to build components.
                MythicLogger.errorMechanicConfig(mechanic, mlc, "Stat aura component requires a stat");
            }
            if (modifier == null) {
                MythicLogger.errorMechanicConfig(mechanic, mlc, "Stat aura component requires a modifier type");
            }
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            // Returning null here means a misconfigured line produces no stat component.
            if (this.stat == null || this.modifier == null) return null;
            return new StatAuraComponent(this.plugin, tracker, this.stat, this.modifier, this.modifierValue);
        }
    }
}
