/*
 * Pauses a skill's mechanic chain until a set of caster conditions all hold. It polls them on a
 * repeating task and resolves a future that tells the executor whether to go on. The constructor
 * reads the raw option strings and defers turning them into condition lists and a timeout skill
 * until the manager's second pass. Each execution picks a scheduler tied to the caster. On each
 * run the task checks the timeout, then the cancel conditions, then the main conditions, and the
 * first check that decides completes the future and stops the task.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IDummySkill;
import io.lumine.mythic.api.skills.IWaitableSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.tasks.TaskScheduler;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "wait",
		description = "Wait execution to finish before executing the next mechanic")
public class WaitUntilMechanic extends SkillMechanic implements IWaitableSkill, IDummySkill {
	
	@MythicField(
			name = "conditions",
			aliases = { "cond", "c", "until" },
			description = "Conditions to check against")
	protected List<SkillCondition> conditions = null;
	
	protected String conditionsStr;
	
	@MythicField(
			name = "interval",
			aliases = { "i" },
			defValue = "1",
			description = "How often to check the conditions")
	protected PlaceholderInt checkInterval;
	
	@MythicField(
			name = "timeout",
			aliases = { "timeouttime", "tt" },
			defValue = "200",
			description = "Maximum ticks to wait before executing even if conditions aren't met")
	protected PlaceholderInt timeout;
	
	@MythicField(
			name = "cancelSkill",
			aliases = { "cancel", "cs" },
			defValue = "false",
			description = "If the metaskill should be cancelled on timeout instead of executing")
	protected boolean shouldCancelMetaskill;
	
	@MythicField(
			name = "onTimeoutSkill",
			aliases = { "ontimeoutskill", "ontimeout", "ots" },
			description = "The meta-skill to execute when the wait times out")
	protected Optional<Skill> onTimeoutSkill = Optional.empty();

	protected String onTimeoutSkillStr;
	
	@MythicField(
			name = "cancelConditions",
			aliases = { "cc", "unless" },
			description = "Conditions cancel the wait, if met")
	protected List<SkillCondition> cancelConditions = null;
	
	protected String cancelConditionsStr;
	
	public WaitUntilMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		conditionsStr = mlc.getString(new String[]{"conditions", "cond", "c", "until"}, null);
		checkInterval = mlc.getPlaceholderInteger(new String[]{"interval", "i"}, 1);
		timeout = mlc.getPlaceholderInteger(new String[]{"timeout", "timeouttime", "tt"}, 200);
		shouldCancelMetaskill = mlc.getBoolean(new String[]{"cancelSkill", "cancel", "cs"}, false);
		onTimeoutSkillStr = mlc.getString(new String[]{"onTimeoutSkill", "ontimeoutskill", "ontimeout", "ots"}, null);
		cancelConditionsStr = mlc.getString(new String[]{"cancelConditions", "cc", "unless"}, null);

		// Resolution is queued here rather than done at once, so condition and skill lookups
		// happen in the manager's later pass. Until then the lists stay null and onTimeoutSkill
		// stays empty.
		this.getManager().queueSecondPass(() -> {
			if (conditionsStr != null) {
				conditions = this.getManager().getConditions(conditionsStr);
			}
			if (onTimeoutSkillStr != null) {
				onTimeoutSkill = this.getManager().getSkill(file, this, onTimeoutSkillStr);
				if (onTimeoutSkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc,"Could not find MetaSkill " + onTimeoutSkillStr);
				}
			}
			if (cancelConditionsStr != null) {
				cancelConditions = this.getManager().getConditions(cancelConditionsStr);
			}
		});
	}
	
	@Override
	public CompletableFuture<Boolean> completableExecution(SkillMetadata data) {
		CompletableFuture<Boolean> future = new CompletableFuture<>();
		// Both values are resolved once per execution from this metadata, so placeholders stay
		// fixed for the whole wait. A timeout of zero or less disables the timeout check.
		final int maxTicks = timeout.get(data);
		final int interval = checkInterval.get(data);

		TaskScheduler scheduler;
		// The task runs on a scheduler bound to the caster's entity when there is one. Otherwise
		// it uses the caster's location, and failing that the main synchronous scheduler.
		if (data.getCaster() != null && data.getCaster().getEntity() != null
				&& data.getCaster().getEntity().getBukkitEntity() != null) {
			scheduler = Schedulers.of(data.getCaster().getEntity().getBukkitEntity());
		} else if (data.getCaster() != null && data.getCaster().getLocation() != null) {
			scheduler = Schedulers.of(BukkitAdapter.adapt(data.getCaster().getLocation()));
		} else {
			scheduler = Schedulers.sync();
		}

		scheduler.runRepeating(new Consumer<Task>() {
			// Grows by the interval after each failed check. With interval 5 and timeout 20, the
			// checks at 0, 5, 10 and 15 fail, and the fifth run times out.
			private int elapsedTicks = 0;

			@Override
			public void accept(Task task) {
				// Check timeout
				if (maxTicks > 0 && elapsedTicks >= maxTicks) {
					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "WaitUntil timed out after {0} ticks", elapsedTicks);
					onTimeoutSkill.ifPresent(skill -> {
						// The timeout skill runs on a deep clone of the metadata rather than on
						// the instance the rest of this check keeps using.
						SkillMetadata timeoutData = data.deepClone();
						if (skill.isUsable(timeoutData)) {
							skill.execute(timeoutData);
						}
					});
					// A timeout completes with false only when cancelSkill is set. Otherwise the
					// chain continues as if the conditions had passed.
					future.complete(!shouldCancelMetaskill);
					task.stop();
					return;
				}

				// Check cancel conditions
				if (cancelConditions != null) {
					for (SkillCondition cond : cancelConditions) {
						if (cond.evaluateCaster(data)) {
							future.complete(false);
							task.stop();
							return;
						}
					}
				}

				// Check main conditions
				boolean allPassed = true;
				if (conditions != null) {
					for (SkillCondition condition : conditions) {
						if (!condition.evaluateCaster(data)) {
							allPassed = false;
							break;
						}
					}
				}

				if (allPassed) {
					future.complete(true);
					task.stop();
				} else {
					elapsedTicks += interval;
				}
			}
		}, 0L, interval);

		return future;
	}
}
