/*
 * Turns one skill line into a configured mechanic and runs it on demand. The constructor reads the
 * options and then `parseLine` reads the remaining words of the line. The targeter is only built
 * later, either by the second pass queued on the manager or on demand in `getTargeter`. `execute`
 * checks chance, health, caster conditions and cooldown on the caller's metadata, then works on a
 * deep clone: it picks targets through `evaluateTargets`, checks target and trigger conditions,
 * uses a charge and runs or schedules the cast. Each cast goes through `executeInCorrectThread`,
 * which switches threads when needed, and then `castOnTargets`, which calls the entity, location
 * or no-target form the subclass implements.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.targeters.CustomTargeter;
import io.lumine.mythic.core.skills.targeters.IEntitySelector;
import io.lumine.mythic.core.skills.targeters.ILocationSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

/**
 * One skill line: {@code mechanic{options} @targeter{options} ~onTrigger [chance] [health]
 * [?condition...]}. The mechanic is built from the first word; the rest of the line picks its
 * targets, the trigger it answers to (on mob types), a chance, a health range and inline
 * conditions. The casting form is given by the interface the subclass implements.
 */
public abstract class SkillMechanic extends AbstractSkill implements ISkillMechanic {

	@Getter
	protected final File file;
	@Getter
	protected final String line;
	@Getter
	protected final String configLine;
	@Getter
	protected MythicLineConfig config;

	protected Optional<SkillHolder> parent = Optional.empty();

	/**
	 * The raw "@..." word is kept so `getTargeter` can build the targeter again while it is still
	 * empty.
	 */
	protected String targeterString = null;
	/**
	 * Stays empty until the queued second pass runs or `getTargeter` builds it.
	 */
	protected Optional<SkillTargeter> targeter = Optional.empty();
	@Getter
	protected SkillTrigger trigger = SkillTriggers.DEFAULT;
	@Getter
	protected String triggerArgument = null;

	/**
	 * Null means the chance check is skipped entirely.
	 */
	protected PlaceholderDouble chance = null;
	/**
	 * Null means the caster's health is never checked.
	 */
	protected RangedDouble healthModifier = null;

	/**
	 * Placeholders resolved against the cloned metadata on each `execute`; all default to 0.
	 */
	protected PlaceholderInt delay;
	protected PlaceholderInt repeat;
	protected PlaceholderInt repeatInterval;
	protected PlaceholderInt targetInterval;

	/**
	 * The mechanic's own power multiplier; the skill's power is multiplied by it when cast.
	 */
	protected float power = 1F;
	/**
	 * When set, the power is divided evenly among the targets that survive filtering in
	 * `castOnTargets`.
	 */
	protected boolean powerSplitBetweenTargets = false;
	/**
	 * When set, each target gets its own metadata clone whose origin is that target.
	 */
	protected boolean targetIsOrigin = false;

	/**
	 * The line option overrides the global default from `ConfigExecutor`.
	 */
	protected boolean target_creative = false;
	/**
	 * Forces the cast onto the main thread even when the thread-safety level allows async.
	 */
	protected boolean forceSync = false;
	protected boolean runAsync = false;
	/**
	 * Copied into the metadata so a dead mob caster still casts.
	 */
	protected boolean executeAfterDeath = false;
	/**
	 * Uses the older, slightly off math for forward and side offsets.
	 */
	protected boolean faulty = false;

	/**
	 * Timer mechanics (~onTimer:20) run every {@code interval} ticks.
	 */
	public int interval = 0;

	/**
	 * Delegates with a null file.
	 */
	public SkillMechanic(SkillExecutor manager, String line, MythicLineConfig mlc) {
		this(manager, null, line, mlc);
	}

	public SkillMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager);
		this.file = file;
		this.line = line;
		this.configLine = line;
		this.config = mlc;

		// Option names are given as alias arrays; the first one found in the line config wins.
		this.target_creative = mlc.getBoolean(new String[] { "targetcreative" }, ConfigExecutor.isTargetCreativeMode());
		this.forceSync = mlc.getBoolean(new String[] { "forcesync", "sync" }, false);
		this.runAsync = mlc.getBoolean(new String[] { "async" }, false);
		this.executeAfterDeath = mlc.getBoolean(new String[] { "executeafterdeath", "ead" }, false);
		this.faulty = mlc.getBoolean(new String[] { "faulty" }, false);
		this.delay = mlc.getPlaceholderInteger(new String[] { "delay" }, 0);
		this.repeat = mlc.getPlaceholderInteger(new String[] { "repeat" }, 0);
		this.repeatInterval = mlc.getPlaceholderInteger(new String[] { "repeatinterval", "repeati" }, 0);
		this.targetInterval = mlc.getPlaceholderInteger(new String[] { "targetinterval", "targeti" }, 0);
		this.power = mlc.getFloat(new String[] { "power" }, 1F);
		this.powerSplitBetweenTargets = mlc.getBoolean(new String[] { "powersplitbetweentargets", "powersplit", "splitpower" }, false);
		this.targetIsOrigin = mlc.getBoolean(new String[] { "targetisorigin", "sourceisorigin", "castfromorigin", "fromorigin", "fo", "origin" }, false);

		// The cooldown is only assigned when the line gives "cooldown" or "cd".
		final String cooldownString = mlc.getString(new String[] { "cooldown", "cd" }, null);
		if (cooldownString != null) {
			this.cooldown = PlaceholderDouble.of(cooldownString);
		}
		// Charges are clamped to at least 1, so charges=0 or charges=-3 both become 1.
		this.charges = Math.max(1, mlc.getInteger(new String[] { "charges" }, 1));

		// Parsing runs last, so the words of the line can replace the trigger and condition fields
		// set up before it.
		this.parseLine(line);
	}

	/**
	 * Reads the words after the mechanic: targeter, trigger, chance, health range, conditions.
	 */
	private void parseLine(String line) {
		// A null line leaves every default in place.
		if (line == null) return;
		final String unparsed = MythicLineConfigImpl.unparseBlock(line.trim());
		final String[] split = unparsed.split(" ");
		final List<String> casterConditions = new ArrayList<>();
		final List<String> targetConditions = new ArrayList<>();
		final List<String> triggerConditions = new ArrayList<>();

		// Index 0 is skipped because it is the mechanic word itself.
		for (int i = 1; i < split.length; i++) {
			final String word = MythicLineConfigImpl.parseBlock(split[i]);
			// Doubled spaces produce empty words, which are skipped.
			if (word.isEmpty()) continue;

			try {
				if (word.startsWith("@")) {
					this.targeterString = word;
				} else if (word.startsWith("~")) {
					String trigger = word.substring(1);
					if (trigger.contains(":")) {
						this.triggerArgument = trigger.substring(trigger.indexOf(':') + 1);
						trigger = trigger.substring(0, trigger.indexOf(':'));
					}
					final SkillTrigger found = SkillTrigger.get(trigger);
					if (found != null) {
						this.trigger = found;
					} else {
						// An unknown trigger is logged and the previous trigger is kept.
						MythicLogger.errorMechanicConfig(this, this.config, "Unknown trigger '" + word + "'");
					}
					// A timer argument that is not numeric throws here; the catch below logs it as
					// an invalid element.
					if (this.trigger == SkillTriggers.TIMER && this.triggerArgument != null) {
						this.interval = Integer.parseInt(this.triggerArgument);
					}
				} else if (word.startsWith("?~!")) {
					triggerConditions.add(word.substring(3) + " false");
				} else if (word.startsWith("?~")) {
					triggerConditions.add(word.substring(2));
				} else if (word.startsWith("?!")) {
					targetConditions.add(word.substring(2) + " false");
				} else if (word.startsWith("??!")) {
					casterConditions.add(word.substring(3) + " false");
				} else if (word.startsWith("??")) {
					casterConditions.add(word.substring(2));
				} else if (word.startsWith("?")) {
					targetConditions.add(word.substring(1));
				} else if (!(word.startsWith("<") && word.endsWith(">")) && (word.startsWith("<") || word.startsWith(">") || word.startsWith("=") || word.contains("to"))) {
					this.healthModifier = new RangedDouble(word.replace("%", ""));
				} else if (Character.isDigit(word.charAt(0)) || word.startsWith(".") || word.startsWith("<")) {
					this.chance = PlaceholderDouble.of(word);
				}
			} catch (Exception ex) {
				// One bad word is logged and the rest of the line is still parsed.
				MythicLogger.errorMechanicConfig(this, this.config, "Invalid skill line element '" + word + "'");
			}
		}

		// Each condition list replaces its field only when the line gave at least one condition of
		// that kind.
		if (!casterConditions.isEmpty()) {
			this.conditions = this.getManager().getConditions(casterConditions);
		}
		if (!targetConditions.isEmpty()) {
			this.conditionsTarget = this.getManager().getConditions(targetConditions);
		}
		if (!triggerConditions.isEmpty()) {
			this.conditionsTrigger = this.getManager().getConditions(triggerConditions);
		}

		if (this.targeterString != null) {
			final String targeterLine = this.targeterString;
			// The lambda captures a local copy, and the targeter is built when the manager runs
			// its queued second pass.
			this.getManager().queueSecondPass(() -> this.targeter = Optional.ofNullable(this.parseSkillTargeter(targeterLine)));
		}
	}

	/**
	 * Builds a targeter from its "@name{options}" form.
	 */
	protected SkillTargeter parseSkillTargeter(String targeterString) {
		// A null or empty text gives a null targeter; a missing '@' is added before lookup.
		if (targeterString == null || targeterString.isEmpty()) return null;
		final String text = targeterString.startsWith("@") ? targeterString : "@" + targeterString;
		final SkillTargeter targeter = this.getManager().getTargeter(text);
		// Passes on any parent set earlier, so `setParent` and targeter creation can happen in
		// either order.
		if (targeter != null && this.parent.isPresent()) {
			targeter.setParent(this.parent.get());
		}
		return targeter;
	}

	public Optional<SkillTargeter> getTargeter() {
		// Rebuilding is tried on every call while the targeter is still empty, including when the
		// lookup keeps returning null.
		if (this.targeter.isEmpty() && this.targeterString != null) {
			this.targeter = Optional.ofNullable(this.parseSkillTargeter(this.targeterString));
		}
		return this.targeter;
	}

	public void setTargeter(SkillTargeter targeter) {
		this.targeter = Optional.ofNullable(targeter);
	}

	public Optional<SkillHolder> getParent() {
		return this.parent;
	}

	public void setParent(SkillHolder parent) {
		this.parent = Optional.ofNullable(parent);
		// A targeter that already exists also gets the new parent.
		this.targeter.ifPresent(t -> t.setParent(parent));
	}

	@Override
	public String getInternalName() {
		// Falls back to the class name when there is no line config.
		return this.config != null ? this.config.getKey() : this.getClass().getSimpleName();
	}

	/**
	 * Whether players in creative mode are cast on.
	 */
	public boolean getTargetsCreatives() {
		return this.target_creative;
	}

	/**
	 * Whether players in spectator mode are cast on.
	 */
	public boolean getTargetsSpectators() {
		return ConfigExecutor.isTargetSpectatorMode();
	}

	public boolean getRunAsync() {
		// True either because the line asked for async or because the mechanic can only run async.
		return this.runAsync || this.threadSafetyLevel == ThreadSafetyLevel.ASYNC_ONLY;
	}

	public boolean isForceSync() {
		return this.forceSync;
	}

	public void setAsyncSafe(boolean safe) {
		// Marking the mechanic not async-safe forces every cast onto the main thread through
		// `executeInCorrectThread`.
		this.threadSafetyLevel = safe ? ThreadSafetyLevel.EITHER : ThreadSafetyLevel.SYNC_ONLY;
	}

	/**
	 * The caster's active mob, if the caster is one.
	 */
	protected ActiveMob resolveActiveMob(SkillMetadata data) {
		// Returns null when there is no caster, no entity or no matching mob instance.
		if (data == null || data.getCaster() == null) return null;
		if (data.getCaster() instanceof ActiveMob am) return am;
		final AbstractEntity entity = data.getCaster().getEntity();
		return entity == null ? null : this.getPlugin().getMobManager().getMythicMobInstance(entity);
	}

	/**
	 * Sets the targets of the metadata from a targeter: entities for entity targeters, locations
	 * for location targeters; the targeter's own filters are applied.
	 */
	public boolean evaluateTargets(SkillMetadata data, SkillTargeter targeter) {
		// Returns false only for a null or unresolvable targeter or an unknown kind; it returns
		// true even when the final target list is empty.
		if (targeter == null) return false;
		SkillTargeter used = targeter;
		// A custom targeter is unwrapped to the targeter it points to; an empty one targets
		// nothing.
		if (used instanceof CustomTargeter custom) {
			if (custom.getTargeter().isEmpty()) return false;
			used = custom.getTargeter().get();
		}
		if (used instanceof IEntityTargeter entityTargeter) {
			final Collection<AbstractEntity> entities = entityTargeter.getEntities(data);
			// Targets are copied into a fresh list, and the other kind of target is cleared so
			// only one kind remains.
			data.setEntityTargets(entities == null ? new ArrayList<>() : new ArrayList<>(entities));
			data.setLocationTargets(new ArrayList<>());
			if (used instanceof IEntitySelector selector) {
				// only the line's own targetcreative=true overrides the targeter's creative option
				selector.filter(data, this.config.getBoolean(new String[] { "targetcreative" }, false));
			}
			// An empty result tries the fallback targeter recursively; a fallback equal to the
			// targeter itself is ignored.
			if ((data.getEntityTargets() == null || data.getEntityTargets().isEmpty()) && used.getFallback() != null && used.getFallback() != used) {
				return this.evaluateTargets(data, used.getFallback());
			}
			return true;
		} else if (used instanceof ILocationTargeter locationTargeter) {
			final Collection<AbstractLocation> locations = locationTargeter.getLocations(data);
			data.setLocationTargets(locations == null ? new ArrayList<>() : new ArrayList<>(locations));
			data.setEntityTargets(new ArrayList<>());
			if (used instanceof ILocationSelector selector) {
				selector.filter(data);
			}
			if ((data.getLocationTargets() == null || data.getLocationTargets().isEmpty()) && used.getFallback() != null && used.getFallback() != used) {
				return this.evaluateTargets(data, used.getFallback());
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs the mechanic: applies chance, health range and caster conditions, picks the targets,
	 * checks target conditions, then casts (after a delay, repeated if so configured). Returns
	 * whether it was cast.
	 */
	public boolean execute(SkillMetadata data) {
		// Every early return before the clone leaves the caller's metadata untouched.
		if (data == null || data.getCaster() == null) return false;

		if (data.isParentCancelled()) return false;

		if (this.chance != null) {
			final double c = this.chance.get(data);
			// A chance of 1 or more always passes. With c = 0.3, a roll of 0.5 is greater than c,
			// so the line is skipped.
			if (c < 1 && ThreadLocalRandom.current().nextDouble() > c) {
				return false;
			}
		}

		if (this.healthModifier != null) {
			final AbstractEntity caster = data.getCaster().getEntity();
			if (caster != null && caster.isLiving()) {
				// Health is a percentage: 15 of 20 gives 75, which fails a "<50" range. A caster
				// with no entity or one that is not living skips the check.
				final double percent = caster.getHealth() / caster.getMaxHealth() * 100D;
				if (!this.healthModifier.equals(percent)) {
					return false;
				}
			}
		}

		if (!this.isUsableFromCaster(data)) {
			return false;
		}

		// The cooldown is only checked here; the charge is used further down.
		if (this.hasCooldown() && this.onCooldown(data.getCaster())) {
			return false;
		}

		// Changes to power, targets and flags are made on a clone. The free-form metadata map and
		// the variables stay shared with the caller.
		final SkillMetadata meta = data.deepClone();
		if (this.power != 1F) {
			// The power multiplies: a skill power of 2 with power=1.5 gives 3.
			meta.setPower(meta.getPower() * this.power);
		}
		if (this.executeAfterDeath) {
			meta.setExecuteAfterDeath(true);
		}
		final Optional<SkillTargeter> maybeTargeter = this.getTargeter();
		if (maybeTargeter.isPresent()) {
			// A targeter that does not exist targets nothing: the line is not cast.
			if (maybeTargeter.get() instanceof CustomTargeter custom && custom.getTargeter().isEmpty()) return false;
			// An explicit targeter replaces any targets inherited from the caller.
			this.evaluateTargets(meta, maybeTargeter.get());
		} else if (!meta.hasEntityTargets() && !meta.hasLocationTargets() && !(this instanceof INoTargetSkill)) {
			// Without a targeter and without inherited targets, the caster is the target.
			if (this instanceof ITargetedEntitySkill) {
				// The entity form is tested first, so a mechanic that implements both forms
				// targets the caster's entity.
				meta.setEntityTarget(meta.getCaster().getEntity());
			} else if (this instanceof ITargetedLocationSkill) {
				meta.setLocationTarget(meta.getCaster().getLocation());
			}
		}

		// Both condition sets run against the clone, after targeting, so they see the chosen
		// targets.
		if (this.conditionsTarget != null) {
			for (SkillCondition condition : this.conditionsTarget) {
				if (!condition.evaluateTargets(meta)) {
					return false;
				}
			}
		}
		if (this.conditionsTrigger != null) {
			for (SkillCondition condition : this.conditionsTrigger) {
				if (!condition.evaluateTrigger(meta)) {
					return false;
				}
			}
		}

		// The charge is used only once the target and trigger conditions have passed.
		if (this.hasCooldown()) {
			// The charge is taken from the caster and used with the cooldown seconds resolved for
			// this execution.
			this.consumeCharge(data.getCaster(), this.getCooldownSeconds(data));
		}

		final int delayTicks = this.delay == null ? 0 : this.delay.get(meta);
		final int repeatTimes = this.repeat == null ? 0 : this.repeat.get(meta);
		final int repeatTicks = this.repeatInterval == null ? 0 : this.repeatInterval.get(meta);

		if (delayTicks <= 0 && repeatTimes <= 0) {
			// With no delay and no repeat, the cast happens in the calling thread before `execute`
			// returns.
			this.executeInCorrectThread(meta);
			return true;
		}

		// The first cast runs after the delay and repeat i runs at delay + max(1, repeatInterval)
		// × i. For example, delay=10, repeat=2, repeatInterval=5 gives ticks 10, 15 and 20.
		// `execute` returns true even though these casts happen later.
		Schedulers.sync().runLater(() -> this.executeInCorrectThread(meta), Math.max(0, delayTicks));
		for (int i = 1; i <= repeatTimes; i++) {
			// Each repeat gets its own clone, so one cast's changes to targets or power do not
			// reach the others.
			final SkillMetadata copy = meta.deepClone();
			Schedulers.sync().runLater(() -> this.executeInCorrectThread(copy), Math.max(0, delayTicks) + (long) Math.max(1, repeatTicks) * i);
		}
		return true;
	}

	/**
	 * Casts on the main thread when the mechanic must run there and the metadata is async. A mob
	 * that has died casts nothing more, unless the metadata says to execute after death.
	 */
	protected void executeInCorrectThread(SkillMetadata meta) {
		// The dead-mob check runs at cast time, so scheduled repeats stop once the mob has died.
		if (!meta.isExecuteAfterDeath() && meta.getCaster() instanceof ActiveMob am && am.isDead()) return;
		final boolean needsSync = this.forceSync || this.threadSafetyLevel == ThreadSafetyLevel.SYNC_ONLY;
		if (needsSync && meta.getIsAsync()) {
			// The metadata's async flag is updated to match the thread the cast actually runs on.
			Schedulers.sync().run(() -> this.castOnTargets(meta.setIsAsync(false)));
		} else if (this.threadSafetyLevel == ThreadSafetyLevel.ASYNC_ONLY && !meta.getIsAsync()) {
			Schedulers.async().run(() -> this.castOnTargets(meta.setIsAsync(true)));
		} else {
			this.castOnTargets(meta);
		}
	}

	/**
	 * Casts on the metadata's targets by the forms this mechanic implements.
	 */
	protected SkillResult castOnTargets(SkillMetadata meta) {
		// Stays INVALID_TARGET when none of the cast forms below applies.
		SkillResult result = SkillResult.INVALID_TARGET;
		try {
			// The entity form is used only when there are entity targets; otherwise control falls
			// through to the location form.
			if (this instanceof ITargetedEntitySkill entitySkill && meta.hasEntityTargets()) {
				final List<AbstractEntity> targets = new ArrayList<>();
				for (AbstractEntity target : meta.getEntityTargets()) {
					if (target == null) continue;
					// Creative and spectator players are dropped before any power split, so they
					// do not count as targets.
					if (target.isPlayer() && !this.getTargetsCreatives() && target.asPlayer().isInCreativeMode()) continue;
					if (target.isPlayer() && !this.getTargetsSpectators() && target.asPlayer().isInSpectatorMode()) continue;
					targets.add(target);
				}
				if (this.powerSplitBetweenTargets && !targets.isEmpty()) {
					// The split mutates this metadata: a power of 6 over 3 targets gives 2 for
					// each.
					meta.setPower(meta.getPower() / targets.size());
				}
				final int interval = this.targetInterval == null ? 0 : this.targetInterval.get(meta);
				// With targetInterval=4, the targets are cast at 0, 4 and 8 ticks; the first one
				// is always cast immediately.
				for (int i = 0; i < targets.size(); i++) {
					final AbstractEntity target = targets.get(i);
					final SkillMetadata targetMeta = this.targetIsOrigin ? meta.deepClone().setOrigin(target.getLocation()) : meta;
					if (interval > 0 && i > 0) {
						Schedulers.sync().runLater(() -> entitySkill.castAtEntity(targetMeta, target), (long) interval * i);
					} else {
						result = entitySkill.castAtEntity(targetMeta, target);
					}
				}
				// When targets are spread over time, SUCCESS is reported because the later results
				// are not known yet; otherwise the last target's result is returned.
				return targets.isEmpty() ? SkillResult.INVALID_TARGET : (interval > 0 ? SkillResult.SUCCESS : result);
			}
			if (this instanceof ITargetedLocationSkill locationSkill) {
				final List<AbstractLocation> targets = new ArrayList<>();
				// Location targets are used first; without them, the entity targets' locations are
				// used, unless the mechanic is no-target.
				if (meta.hasLocationTargets()) {
					targets.addAll(meta.getLocationTargets());
				} else if (meta.hasEntityTargets() && !(this instanceof INoTargetSkill)) {
					for (AbstractEntity target : meta.getEntityTargets()) {
						if (target != null) targets.add(target.getLocation());
					}
				}
				// An empty location list falls through to the no-target form below.
				if (!targets.isEmpty()) {
					if (this.powerSplitBetweenTargets) {
						meta.setPower(meta.getPower() / targets.size());
					}
					final int interval = this.targetInterval == null ? 0 : this.targetInterval.get(meta);
					for (int i = 0; i < targets.size(); i++) {
						final AbstractLocation target = targets.get(i);
						final SkillMetadata targetMeta = this.targetIsOrigin ? meta.deepClone().setOrigin(target.clone()) : meta;
						if (interval > 0 && i > 0) {
							Schedulers.sync().runLater(() -> locationSkill.castAtLocation(targetMeta, target), (long) interval * i);
						} else {
							result = locationSkill.castAtLocation(targetMeta, target);
						}
					}
					return interval > 0 ? SkillResult.SUCCESS : result;
				}
			}
			// The no-target form runs only when neither targeted form returned earlier.
			if (this instanceof INoTargetSkill noTargetSkill) {
				return noTargetSkill.cast(meta);
			}
		} catch (Exception ex) {
			// Only exceptions thrown during this call are caught here; the scheduled per-target
			// casts run outside this try.
			MythicLogger.errorMechanic(this, ex.getMessage() == null ? ex.toString() : ex.getMessage());
			MythicLogger.handleMinorError(ex);
			return SkillResult.ERROR;
		}
		return result;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "{" + this.line + "}";
	}
}
