/*
 * Loads one skill's settings and mechanic lines and runs them for a caster. The file constructor
 * reads conditions, cooldown, charges and the async flag from the config and then builds the
 * mechanics, while the inline constructor builds the mechanics only. execute works on a deep copy
 * of the metadata, checks the conditions and cooldown, and then runMechanics walks the list. After
 * a delay line it hands the rest of the list to a scheduler, and after a waitable mechanic it
 * hands it to a future, so one run can span several ticks and threads.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.IWaitableSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.mechanics.DelaySkill;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * A skill defined in a skills file (or inline, as [ - mechanic - mechanic ]): a list of
 * mechanics run in order, gated by Conditions (caster), TargetConditions and TriggerConditions,
 * with an optional Cooldown (and OnCooldownSkill run while on cooldown). Delay lines hold back
 * the mechanics after them; waitable mechanics are waited for.
 */
public class MetaSkill extends AbstractSkill implements Skill {

	@Getter
	private final String internalName;
	@Getter
	private final File file;
	@Getter
	private MythicConfig config;

	@Getter
	private final List<SkillMechanic> skills = new ArrayList<>();
	/**
	 * Holders that use this skill, added through addParent; null is never added, and a holder
	 * added twice is kept once.
	 */
	private final Set<SkillHolder> parents = ConcurrentHashMap.newKeySet();

	@Getter @Setter
	private boolean inlineSkill = false;
	@Getter
	private boolean cancelIfNoTargets = true;
	private String onCooldownSkillName = null;
	private Optional<Skill> onCooldownSkill = Optional.empty();

	public MetaSkill(SkillExecutor manager, Pack pack, File file, String internalName, MythicConfigImpl config) {
		super(manager);
		// The pack must be set before loadMechanics at the end of this constructor, which passes
		// it to getMechanic for every line.
		this.pack = pack;
		this.file = file;
		this.internalName = internalName;
		this.config = config;

		final List<String> conditions = config.getStringList("Conditions");
		if (conditions != null && !conditions.isEmpty()) {
			this.conditions = manager.getConditions(conditions);
		}
		final List<String> targetConditions = config.getStringList("TargetConditions");
		if (targetConditions != null && !targetConditions.isEmpty()) {
			this.conditionsTarget = manager.getConditions(targetConditions);
		}
		final List<String> triggerConditions = config.getStringList("TriggerConditions");
		if (triggerConditions != null && !triggerConditions.isEmpty()) {
			this.conditionsTrigger = manager.getConditions(triggerConditions);
		}

		// Either key works; the value is kept as a placeholder, so the cooldown length is worked
		// out per cast from that cast's metadata.
		final String cooldown = config.getString(new String[] { "Cooldown", "cd" }, null);
		if (cooldown != null) {
			this.cooldown = PlaceholderDouble.of(cooldown);
		}
		// Values below 1 become 1.
		this.charges = Math.max(1, config.getInteger("Charges", 1));
		// Must be read before loadMechanics, which queues the lookup only when this name is set.
		this.onCooldownSkillName = config.getString("OnCooldownSkill", null);
		this.cancelIfNoTargets = config.getBoolean("CancelIfNoTargets", true);
		if (config.getBoolean("Async", false)) {
			this.threadSafetyLevel = ThreadSafetyLevel.EITHER;
		}

		this.loadMechanics(config.getStringList("Skills"));
	}

	/**
	 * An inline skill gets a random unique name and no config, so it has no conditions, cooldown
	 * or on-cooldown skill, and its pack stays null.
	 */
	public MetaSkill(SkillExecutor manager, File file, Collection<String> elements) {
		super(manager);
		this.file = file;
		this.internalName = "inline-" + UUID.randomUUID();
		this.config = null;
		this.loadMechanics(elements);
	}

	private void loadMechanics(Collection<String> lines) {
		if (lines == null) return;
		for (String line : lines) {
			final String parsed = MythicLineConfigImpl.unparseBlock(line.trim());
			// A line the manager cannot turn into a mechanic is logged and skipped, so the other
			// lines still load and the later mechanics move up one index.
			final SkillMechanic mechanic = this.getManager().getMechanic(this.pack, this.file, this, parsed);
			if (mechanic == null) {
				MythicLogger.error("Skill {0} could not load line: {1}", this.internalName, line);
				continue;
			}
			this.skills.add(mechanic);
		}
		if (this.onCooldownSkillName != null) {
			final String name = this.onCooldownSkillName;
			// The lookup is queued for the manager's second pass instead of done now, and until it
			// runs onCooldownSkill stays empty.
			this.getManager().queueSecondPass(() -> this.onCooldownSkill = this.getManager().getSkill(this.file, this, name));
		}
	}

	/**
	 * The skill whose mechanics this one runs: itself.
	 */
	public MetaSkill getBaseSkill() {
		return this;
	}

	public List<SkillMechanic> getMechanics() {
		return this.skills;
	}

	public Collection<SkillHolder> getParents() {
		return this.parents;
	}

	public void addParent(SkillHolder parent) {
		if (parent != null) {
			this.parents.add(parent);
		}
	}

	@Override
	public boolean onCooldown(SkillCaster caster) {
		return super.onCooldown(caster);
	}

	@Override
	public boolean isUsable(SkillMetadata data) {
		return super.isUsable(data);
	}

	@Override
	public boolean isUsable(SkillMetadata data, SkillTrigger cause) {
		return super.isUsable(data, cause);
	}

	@Override
	public boolean isUsableFromCaster(SkillMetadata data) {
		return super.isUsableFromCaster(data);
	}

	/**
	 * Runs the skill when it is usable: the conditions pass and it is not on cooldown (then the
	 * on-cooldown skill runs instead).
	 */
	@Override
	public void execute(SkillMetadata data) {
		// Conditions narrow targets and change power on this copy, and the delayed parts of the
		// run keep using it after execute returns.
		final SkillMetadata meta = data.deepClone();
		if (!this.isUsable(meta)) {
			return;
		}
		if (this.hasCooldown()) {
			// A caster on cooldown gets the on-cooldown skill, if one is set, and none of this
			// skill's mechanics run.
			if (this.onCooldown(meta.getCaster())) {
				this.onCooldownSkill.ifPresent(skill -> skill.execute(meta));
				return;
			}
			// Takes a charge and starts the cooldown before any mechanic runs.
			this.consumeCharge(meta.getCaster(), this.getCooldownSeconds(meta));
		}
		this.runMechanics(meta, 0);
	}

	/**
	 * Runs the mechanics from the given index; a delay line puts the rest off by its ticks, a
	 * waitable mechanic puts it off until it completes.
	 */
	private void runMechanics(SkillMetadata data, int start) {
		for (int i = start; i < this.skills.size(); i++) {
			// Checked before each mechanic, including after a resumed delay or wait, so a
			// cancelled parent stops the rest of the list.
			if (data.isParentCancelled()) return;

			final SkillMechanic mechanic = this.skills.get(i);
			// Example: mechanics [A, delay 20, B] run A, schedule a resume at index 2 for 20 ticks
			// later and return; B then runs on the async or sync scheduler, matching the run's
			// metadata.
			final int next = i + 1;
			if (mechanic instanceof DelaySkill delay) {
				final int ticks = delay.getTicks(data);
				// A delay of zero or less is skipped and the loop goes on at once.
				if (ticks > 0) {
					if (data.getIsAsync()) {
						Schedulers.async().runLater(() -> this.runMechanics(data, next), ticks);
					} else {
						Schedulers.sync().runLater(() -> this.runMechanics(data, next), ticks);
					}
					return;
				}
				continue;
			}
			if (mechanic instanceof IWaitableSkill waitable) {
				// The rest runs only when the future completes with true; false or null ends this
				// run. The waitable mechanic runs through completableExecution, not execute.
				waitable.completableExecution(data).thenAccept(proceed -> {
					if (Boolean.TRUE.equals(proceed)) {
						this.runMechanics(data, next);
					}
				});
				return;
			}
			mechanic.execute(data);
		}
	}

	@Override
	public String toString() {
		return "MetaSkill{" + this.internalName + "}";
	}
}
