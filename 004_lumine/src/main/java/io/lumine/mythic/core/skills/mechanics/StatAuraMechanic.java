/*
 * Applies a stat modifier to a player or MythicMob target for as long as an aura lasts. Each cast
 * first resolves the stat and modifier type onto the mechanic. It then builds a Tracker that
 * copies them and writes the modifier value times its stack count into the target's stat registry
 * when the aura starts. The tracker rewrites that entry on any tick where the product changes and
 * removes it when the aura stops. The tracker registers itself as the stat source, so each aura
 * instance owns and removes only its own entry.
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

@MythicMechanic(author = "Kestrel", name = "stataura", aliases = { "statbuff", "statdebuff" }, description = "Applies a generic aura to the target", deprecated = true)
public class StatAuraMechanic extends Aura implements ITargetedEntitySkill {

	private PlaceholderString stat;
	private StatType statType;
	private PlaceholderString modifier;
	private StatModifierType modifierType;
	private PlaceholderDouble modifierValue;

	public StatAuraMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Stat has no default; without it the error is logged and construction stops before the
		// modifier type and value are read.
		stat = mlc.getPlaceholderString(new String[] { "stat", "s" }, null);
		if (stat == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "Stat is required");
			return;
		}

		// Defaults to the additive type's name; the value is upper-cased at cast time, so
		// lower-case config values still resolve.
		modifier = mlc.getPlaceholderString(new String[] { "type", "t", "modifier", "mod", "m" }, StatModifierType.ADDITIVE.toString());
		if (modifier == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "Modifier type is required");
			return;
		}

		modifierValue = mlc.getPlaceholderDouble(new String[] { "value", "val", "v" }, 0);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Only players and MythicMobs qualify; any other entity gets INVALID_TARGET before any
		// stat lookup.
		if (!target.isPlayer() && !getPlugin().getMobManager().isMythicMob(target)) return SkillResult.INVALID_TARGET;
		// Stat type and modifier type are resolved per cast and stored on the mechanic; each tracker
		// copies them when created, so later casts do not change earlier trackers. An unknown stat
		// name makes get() throw here.
		this.statType = getPlugin().getStatManager().getStat(stat.get(data, target)).get();
		this.modifierType = StatModifierType.get(modifier.get(data, target).toUpperCase());
		new Tracker(data, target);
		return SkillResult.SUCCESS;
	}

	private class Tracker extends AuraTracker implements IParentSkill, Runnable, StatSource {

		private final AbstractEntity target;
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
			this.registry = getPlugin().getStatManager().getStatRegistry(entity);
			// The starting value is the resolved modifier value times the stack count, e.g. 2.5
			// with 3 stacks gives 7.5.
			this.value = StatAuraMechanic.this.modifierValue.get(data, entity) * this.stacks;
			this.data = data;
			// Starting comes last so every field is set before the aura runs.
			start();
		}


		@Override
		public void auraTick() {
			super.auraTick();

			double val = StatAuraMechanic.this.modifierValue.get(data, this.target) * this.stacks;
			// The registry is written only when the product changes, e.g. stacks rising from 1 to
			// 2 with a value of 4 moves it from 4 to 8; an unchanged product skips the write.
			if (val != this.value) {
				this.value = val;
				registry.ifPresent(r -> r.putValue(statType, this, modifierType, val));
			}
		}

		@Override
		public void auraStart() {
			executeAuraSkill(onStartSkill, this.skillMetadata);
			registry.ifPresent(r -> r.putValue(statType, this, modifierType, this.value));
		}

		@Override
		public void auraStop() {
			// The stat entry is removed before the end skill runs, so that skill sees the target
			// without this modifier.
			this.registry.ifPresent(r -> r.removeValue(statType, this));
			executeAuraSkill(onEndSkill, this.skillMetadata);
		}
	}
}
