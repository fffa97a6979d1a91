/*
 * Holds back the rest of a skill until conditions on the caster pass, a cancel condition fires or
 * a timeout runs out. The constructor keeps the raw condition and skill texts and resolves them in
 * the manager's second pass. Each execution returns a future and starts a repeating task on a
 * scheduler tied to the caster. Every run checks the timeout, then the cancel conditions, then the
 * wait conditions. The future completes with true to go on, or with false to stop.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IDummySkill;
import io.lumine.mythic.api.skills.IWaitableSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.tasks.TaskScheduler;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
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

@MythicMechanic(author = "Taylor Doe", name = "wait", description = "Wait execution to finish before executing the next mechanic")
public class WaitUntilMechanic
        extends SkillMechanic
        implements IWaitableSkill,
        IDummySkill {
    @MythicField(name = "conditions", aliases = {"cond", "c", "until"}, description = "Conditions to check against")
    protected List<SkillCondition> conditions = null;
    /**
     * Raw text kept so the conditions can be parsed in the second pass; onTimeoutSkillStr and
     * cancelConditionsStr serve the same purpose.
     */
    protected String conditionsStr;
    @MythicField(name = "interval", aliases = {"i"}, defValue = "1", description = "How often to check the conditions")
    protected PlaceholderDuration checkInterval;
    @MythicField(name = "timeout", aliases = {"timeouttime", "tt"}, defValue = "200", description = "Maximum ticks to wait before executing even if conditions aren't met")
    protected PlaceholderDuration timeout;
    @MythicField(name = "cancelSkill", aliases = {"cancel", "cs"}, defValue = "false", description = "If the metaskill should be cancelled on timeout instead of executing")
    protected boolean shouldCancelMetaskill;
    @MythicField(name = "onTimeoutSkill", aliases = {"ontimeoutskill", "ontimeout", "ots"}, description = "The meta-skill to execute when the wait times out")
    protected Optional<Skill> onTimeoutSkill = Optional.empty();
    protected String onTimeoutSkillStr;

    @MythicField(name = "cancelConditions", aliases = {"cc", "unless"}, description = "Conditions cancel the wait, if met")
    protected List<SkillCondition> cancelConditions = null;
    protected String cancelConditionsStr;


    public WaitUntilMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        this.conditionsStr = mlc.getString(new String[]{"conditions", "cond", "c", "until"}, null);
        this.checkInterval = mlc.getPlaceholderDuration(new String[]{"interval", "i"}, DurationUnit.TICKS, "1");
        this.timeout = mlc.getPlaceholderDuration(new String[]{"timeout", "timeouttime", "tt"}, DurationUnit.TICKS, "200");
        this.shouldCancelMetaskill = mlc.getBoolean(new String[]{"cancelSkill", "cancel", "cs"}, false);
        this.onTimeoutSkillStr = mlc.getString(new String[]{"onTimeoutSkill", "ontimeoutskill", "ontimeout", "ots"}, null);
        this.cancelConditionsStr = mlc.getString(new String[]{"cancelConditions", "cc", "unless"}, null);


        // Until this pass runs, both condition lists stay null and the timeout skill stays empty.
        // A null list means that kind of check is skipped. An unknown timeout skill is logged, and
        // the wait still times out normally.
        this.getManager().queueSecondPass(() -> {
            if (this.conditionsStr != null) {
                this.conditions = this.getManager().getConditions(this.conditionsStr);
            }

            if (this.onTimeoutSkillStr != null) {
                this.onTimeoutSkill = this.getManager().getSkill(file, this, this.onTimeoutSkillStr);
                if (this.onTimeoutSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + this.onTimeoutSkillStr);
                }
            }

            if (this.cancelConditionsStr != null) {
                this.cancelConditions = this.getManager().getConditions(this.cancelConditionsStr);
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> completableExecution(SkillMetadata data) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        final int maxTicks = this.timeout.get(data).getTicks();
        // The interval is clamped to at least one tick, so zero or negative values still check
        // every tick.
        final int interval = Math.max(1, this.checkInterval.get(data).getTicks());

        TaskScheduler scheduler;
        // Runs the checks on the caster entity's scheduler when there is one, else on one for the
        // caster's location, else on the global sync scheduler.
        if (data.getCaster() != null && data.getCaster().getEntity() != null && data.getCaster().getEntity().getBukkitEntity() != null) {
            scheduler = Schedulers.of(data.getCaster().getEntity().getBukkitEntity());
        } else if (data.getCaster() != null && data.getCaster().getLocation() != null) {
            scheduler = Schedulers.of(BukkitAdapter.adapt(data.getCaster().getLocation()));
        } else {
            scheduler = Schedulers.sync();
        }

        // The task runs first with no delay and then every interval ticks.
        scheduler.runRepeating(new Consumer<Task>() {
            // Grows by interval only after a failed check. With interval 5 and timeout 12, checks
            // run at elapsed 0, 5 and 10, and the timeout fires on the fourth run, at tick 15.
            private int elapsedTicks = 0;

            @Override
            public void accept(Task task) {
                // A timeout of zero or less turns the timeout off, so only the conditions can end
                // the wait.
                if (maxTicks > 0 && elapsedTicks >= maxTicks) {
                    MythicLogger.debug(DebugLevel.MECHANIC, "WaitUntil timed out after {0} ticks", elapsedTicks);

                    WaitUntilMechanic.this.onTimeoutSkill.ifPresent(skill -> {
                        // We need a cloned metadata for the onTimeoutSkill
                        SkillMetadata onTimeoutData = data.deepClone();
                        // The timeout skill runs only if it is usable with the cloned metadata;
                        // either way the future is completed below.
                        if (skill.isUsable(onTimeoutData)) {
                            skill.execute(onTimeoutData);
                        }
                    });

                    // Complete the future based on the cancelSkill setting
                    future.complete(!WaitUntilMechanic.this.shouldCancelMetaskill);
                    task.stop();
                    return;
                }

                // Cancel conditions are checked before the wait conditions, so if both hold on the
                // same run, the wait ends with false.
                if (WaitUntilMechanic.this.cancelConditions != null) {
                    for (SkillCondition condition : WaitUntilMechanic.this.cancelConditions) {
                        if (condition.evaluateCaster(data)) {
                            future.complete(false);
                            task.stop();
                            return;
                        }
                    }
                }


                // With no wait conditions configured, this stays true and the future completes
                // with true on the first run.
                boolean allPassed = true;
                if (WaitUntilMechanic.this.conditions != null) {
                    for (SkillCondition condition : WaitUntilMechanic.this.conditions) {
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
        }, 0, interval);

        return future;
    }
}
