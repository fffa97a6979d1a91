/*
 * Applies a stat modifier to a player or Mythic mob for as long as an aura lasts. The stat name,
 * the modifier type (default ADDITIVE) and a numeric value (default 0) come from the mechanic
 * line. Each cast resolves the stat and the type, then creates a Tracker. The Tracker puts value
 * times stacks into the target's stat registry when it starts, writes it again on ticks where that
 * product changes, and removes it when it stops, using itself as the source of the entry.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(
        author = "Orbweaver",
        name = "stataura",
        aliases = { "statbuff", "statdebuff" },
        description = "Applies a generic aura to the target",
        deprecated = true)
public class StatAuraMechanic extends Aura implements ITargetedEntitySkill {
    private PlaceholderString stat;
    private StatType statType;
    private PlaceholderString modifier;
    private StatModifierType modifierType;
    private PlaceholderDouble modifierValue;

    public StatAuraMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // The stat is required. Without it an error is logged and the constructor returns early,
        // leaving the modifier and the value unset.
        this.stat = mlc.getPlaceholderString(new String[] { "stat", "s" }, null);
        if (this.stat == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Stat is required");
            return;
        }
        modifier = mlc.getPlaceholderString(new String[] { "type", "t", "modifier", "mod", "m" },
                StatModifierType.ADDITIVE.toString());
        if (modifier == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Modifier type is required");
            return;
        }
        this.modifierValue = mlc.getPlaceholderDouble(new String[] { "value", "val", "v" }, 0);

    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Targets that are neither players nor Mythic mobs are rejected before any stat lookup.
        if (!target.isPlayer() && !getPlugin().getMobManager().isMythicMob(target))
            return SkillResult.INVALID_TARGET;
        // The stat name is resolved on every cast and stored on the mechanic itself; each tracker
        // copies it when created, so later casts do not change earlier trackers.
        this.statType = this.getPlugin().getStatManager().getStat(this.stat.get(data, target)).get();
        // The resolved text is upper-cased before lookup, e.g. "additive" becomes "ADDITIVE".
        this.modifierType = StatModifierType.get(modifier.get(data, target).toUpperCase());
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable, StatSource {
        private final AbstractEntity target;
        /**
         * May be empty. Every registry write goes through ifPresent, so such a target still runs
         * the aura's start and end skills but gets no stat change.
         */
        private final Optional<StatRegistry> registry;
        private final StatType statType;
        private final StatModifierType modifierType;
        private double value;
        private final SkillMetadata data;

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);
            this.target = entity;
            this.statType = StatAuraMechanic.this.statType;
            this.modifierType = StatAuraMechanic.this.modifierType;
            this.registry = StatAuraMechanic.this.getPlugin().getStatManager().getStatRegistry(entity);
            // The configured value is scaled by the current stack count, e.g. 2.5 with 3 stacks
            // gives 7.5.
            this.value = StatAuraMechanic.this.modifierValue.get(data, entity) * this.stacks;
            this.data = data;
            // Called last, after every field that auraStart and auraTick read has been set.
            this.start();
        }

        // Re-applies the stat value whenever it changes, e.g. due to stack count
        @Override
        public void auraTick() {
            super.auraTick();
            // The value is recomputed each tick. If stacks rise from 1 to 2 with a value of 4, the
            // product goes from 4 to 8 and gets written again.
            double val = StatAuraMechanic.this.modifierValue.get(data, this.target) * this.stacks;
            if (val != value) {
                this.value = val;
                // Passes this tracker as the StatSource, so removeValue in auraStop drops the same
                // entry.
                this.registry.ifPresent(r -> r.putValue(statType, this, modifierType, val));
            }
        }

        @Override
        public void auraStart() {
            executeAuraSkill(StatAuraMechanic.this.onStartSkill, skillMetadata);
            // The start skill runs before the modifier goes into the registry.
            this.registry.ifPresent(r -> r.putValue(statType, this, modifierType, value));
        }

        @Override
        public void auraStop() {
            // The modifier is removed before the end skill runs.
            this.registry.ifPresent(r -> r.removeValue(statType, this));
            executeAuraSkill(StatAuraMechanic.this.onEndSkill, skillMetadata);
        }

        @Override
        public boolean removeOnReload() {
            return false;
        }
    }
}
