/*
 * Applies one stat modifier to the first entity target of an aura for as long as the aura runs,
 * scaling the configured value by the aura's stack count. The nested Factory reads the stat,
 * modifier type and value placeholders from the mechanic line and builds one component per aura
 * tracker. auraStart resolves the stat, the modifier type and the target's stat registry, then
 * writes the value with this component as its source. auraTick re-evaluates the value and rewrites
 * it only when it changed, and auraStop removes it. Tick and stop do nothing unless start got
 * through every check, which the initialized flag records.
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
 * Aura that applies stat modifiers to the target
 */
public class StatAuraComponent implements AuraComponent, StatSource {
    private final MythicBukkit plugin;
    private final Aura.AuraTracker tracker;
    private final PlaceholderString stat;
    private final PlaceholderString modifier;
    private final PlaceholderDouble modifierValue;

    private AbstractEntity target;
    /**
     * Can stay empty after a successful start if the target has no registry; initialized is still
     * set, and the put and remove calls are then skipped.
     */
    private Optional<StatRegistry> registry = Optional.empty();
    private StatType statType;
    private StatModifierType modifierType;
    private double value;

    /**
     * Set only as the last step of auraStart, so it stays false when there is no target, the
     * target is neither a player nor a MythicMob, or the stat key is unknown.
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
        final SkillMetadata data = tracker.getSkillMetadata();
        // Only the first entity target is used; any further targets of the skill get nothing.
        final AbstractEntity entityTarget = this.firstEntityTarget(data.getEntityTargets());
        if (entityTarget == null) {
            return;
        }
        if (!entityTarget.isPlayer() && !this.plugin.getMobManager().isMythicMob(entityTarget)) {
            return;
        }
        target = entityTarget;
        final String statKey = stat.get(data, target);
        final Optional<StatType> statEntry = this.plugin.getStatManager().getStat(statKey);
        if (statEntry.isEmpty()) {
            return;
        }

        statType = statEntry.get();
        // Upper-casing lets a lower-case "additive" in the config match the constant's name.
        modifierType = StatModifierType.get(modifier.get(data, target).toUpperCase());
        registry = this.plugin.getStatManager().getStatRegistry(target);
        // Example: a value of 2.5 with 3 stacks stores 7.5.
        value = modifierValue.get(data, target) * tracker.getStacks();
        // Passing this component as the source is what lets auraStop remove exactly this entry.
        registry.ifPresent(r -> r.putValue(statType, this, modifierType, value));
        initialized = true;
    }

    @Override
    public void auraTick() {
        if (!initialized || target == null) {
            return;
        }

        final SkillMetadata data = tracker.getSkillMetadata();
        final double updated = modifierValue.get(data, target) * tracker.getStacks();
        // Exact comparison; the registry is written only on change, e.g. stacks going from 3 to 4
        // with value 2.5 rewrites 7.5 as 10.0.
        if (updated != value) {
            value = updated;
            registry.ifPresent(r -> r.putValue(statType, this, modifierType, updated));
        }
    }

    @Override
    public void auraStop() {
        if (!initialized) {
            return;
        }
        registry.ifPresent(r -> r.removeValue(statType, this));
    }


    /**
     * Returns the first element in the collection's iteration order, or null for a null or empty
     * collection.
     */
    private AbstractEntity firstEntityTarget(Collection<AbstractEntity> targets) {
        if (targets != null && !targets.isEmpty()) {
            return targets.iterator().next();
        } else {
            return null;
        }
    }

    @MythicAuraComponent(
            name = "stat",
            aliases = "stataura",
            description = "Applies stat modifiers while aura is active"
    )
    public static class Factory implements AuraComponentFactory {
        private final MythicBukkit plugin;
        private final AuraMechanic mechanic;
        private final PlaceholderString stat;
        private final PlaceholderString modifier;
        private final PlaceholderDouble modifierValue;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            this.plugin = mechanic.getPlugin();

            // A null default means a line without a stat key leaves stat null, which is logged
            // below and makes create return null.
            stat = mlc.getPlaceholderString(new String[]{"stat", "s"}, (String) null);
            // Without a type key the modifier text is the ADDITIVE constant's name.
            modifier = mlc.getPlaceholderString(new String[]{"type", "t", "modifier", "mod", "m"}, StatModifierType.ADDITIVE.toString());
            modifierValue = mlc.getPlaceholderDouble(new String[]{"value", "val", "v"}, 0.0);
            if (stat == null) {
                MythicLogger.errorMechanicConfig(mechanic, mlc, "Stat aura component requires a stat");
            }

            if (modifier == null) {
                MythicLogger.errorMechanicConfig(mechanic, mlc, "Stat aura component requires a modifier type");
            }
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            // A misconfigured line yields no component instead of one that would fail at start.
            if (stat == null || modifier == null) {
                return null;
            }

            return new StatAuraComponent(plugin, tracker, stat, modifier, modifierValue);
        }
    }
}
