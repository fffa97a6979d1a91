/*
 * Applies one stat modifier to an aura's first entity target for as long as the aura runs. The
 * Factory reads the stat name, modifier type and value from the mechanic line and gives each aura
 * tracker its own component. auraStart resolves the stat, the modifier type and the target's stat
 * registry, then writes the value scaled by the tracker's stack count. auraTick rewrites that
 * value only when the placeholder result or the stacks change, and auraStop removes it. The
 * component itself is the source key in the registry, so each aura's contribution is stored and
 * removed on its own.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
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

public class StatAuraComponent implements AuraComponent, StatSource {
    private final MythicBukkit plugin;
    private final Aura.AuraTracker tracker;
    private final PlaceholderString stat;
    private final PlaceholderString modifier;
    private final PlaceholderDouble modifierValue;

    private AbstractEntity target;
    /**
     * Starts empty, so if the target has no stat registry, every putValue and removeValue below
     * silently does nothing.
     */
    private Optional<StatRegistry> registry = Optional.empty();
    private StatType statType;
    private StatModifierType modifierType;
    private double value;
    /**
     * Set only after a successful start; auraTick and auraStop check it so that an aura whose
     * start bailed out never touches a registry.
     */
    private boolean initialized;

    public StatAuraComponent(MythicBukkit plugin, Aura.AuraTracker tracker, PlaceholderString stat, PlaceholderString modifier,
            PlaceholderDouble modifierValue) {
        this.plugin = plugin;
        this.tracker = tracker;
        this.stat = stat;
        this.modifier = modifier;
        this.modifierValue = modifierValue;
    }

    @Override
    public void auraStart() {
        var data = tracker.getSkillMetadata();
        // Only the first entity target counts; any other targets in the skill metadata get no
        // modifier.
        var entityTarget = firstEntityTarget(data.getEntityTargets());
        if (entityTarget == null)
            return;
        // Entities that are neither players nor MythicMobs are ignored, leaving the component
        // uninitialized.
        if (!entityTarget.isPlayer() && !plugin.getMobManager().isMythicMob(entityTarget))
            return;

        this.target = entityTarget;
        var statKey = stat.get(data, this.target);
        var statEntry = plugin.getStatManager().getStat(statKey);
        // An unknown stat name ends the start with initialized still false, even though the target
        // has already been recorded.
        if (statEntry.isEmpty()) return;
        this.statType = statEntry.get();
        // The configured type is upper-cased first, so "additive" and "ADDITIVE" resolve alike.
        this.modifierType = StatModifierType.get(modifier.get(data, this.target).toUpperCase());

        this.registry = plugin.getStatManager().getStatRegistry(this.target);
        // Scaled by the current stack count, for example a value of 5 with 3 stacks stores 15.
        this.value = modifierValue.get(data, this.target) * tracker.getStacks();
        // Passing this as the source lets later ticks overwrite, and auraStop remove, exactly this
        // aura's entry.
        this.registry.ifPresent(r -> r.putValue(statType, this, modifierType, value));
        this.initialized = true;
    }

    @Override
    public void auraTick() {
        if (!this.initialized || this.target == null) return;

        var data = tracker.getSkillMetadata();
        var updated = modifierValue.get(data, this.target) * tracker.getStacks();
        // Placeholders are evaluated again on each tick; the registry is written only when the
        // product differs, such as when stacks rise from 3 to 4 (15 becomes 20).
        if (updated != this.value) {
            this.value = updated;
            this.registry.ifPresent(r -> r.putValue(statType, this, modifierType, updated));
        }
    }

    @Override
    public void auraStop() {
        if (!this.initialized) return;
        // Removes only this component's entry, keyed by the same stat type and source used at
        // start.
        this.registry.ifPresent(r -> r.removeValue(statType, this));
    }

    private AbstractEntity firstEntityTarget(Collection<AbstractEntity> targets) {
        if (targets == null || targets.isEmpty()) return null;
        return targets.iterator().next();
    }

    @MythicAuraComponent(name = "stat", aliases = { "stats", "stataura" },
            description = "Applies stat modifiers while aura is active")
    public static class Factory implements AuraComponentFactory {
        private final MythicBukkit plugin;
        private final AuraMechanic mechanic;
        private final PlaceholderString stat;
        private final PlaceholderString modifier;
        private final PlaceholderDouble modifierValue;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            this.plugin = mechanic.getPlugin();
            this.stat = mlc.getPlaceholderString(new String[] { "stat", "s" }, null);
            // The type defaults to the ADDITIVE constant's name when no type key is given.
            this.modifier = mlc.getPlaceholderString(new String[] { "type", "t", "modifier", "mod", "m" },
                    StatModifierType.ADDITIVE.toString());
            // A missing value defaults to 0.0, which adds a modifier that changes nothing.
            this.modifierValue = mlc.getPlaceholderDouble(new String[] { "value", "val", "v" }, 0.0);

            if (stat == null)
                MythicLogger.errorMechanicConfig(mechanic, mlc, "Stat aura component requires a stat");
            if (modifier == null)
                MythicLogger.errorMechanicConfig(mechanic, mlc, "Stat aura component requires a modifier type");
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            // Misconfigured lines produce no component, and the error was already logged when the
            // factory was built.
            if (this.stat == null || this.modifier == null)
                return null;
            return new StatAuraComponent(this.plugin, tracker, this.stat, this.modifier, this.modifierValue);
        }
    }
}
