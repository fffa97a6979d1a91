/*
 * Slows or pauses targets on servers from 1.20.4 on. For players, the client tick rate is set
 * through the version-specific entity handler. Other entities are throttled by a per-tick runnable
 * that switches their normal ticking off and on. Both paths keep their state in the target's
 * metadata under one key: a pending reset task for players, and an EntityTickRate for other
 * entities. Because of that, each new cast first cancels or stops whatever the previous cast left
 * there.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.volatilecode.handlers.VolatileEntityHandler;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(name = "tickRate", description = "Slows down the target. Players get a slower client, other entities are ticked less often by the server")
public class TickRateMechanic extends SkillMechanic implements ITargetedEntitySkill {

    /**
     * Shared by both paths, so a player's stored value is always a scheduled task and a
     * non-player's is an EntityTickRate.
     */
    private final static String METADATA_KEY = "clienttickrate";

    @MythicField(name = "rate", aliases = "r", description = "The tick rate of the target, from 1 (slowest) to 20 (normal). 0 stops mobs completely and stops every non-player entity on a player's screen. Values above 20 have no effect", defValue = "20")
    private final PlaceholderFloat rate;

    @MythicField(name = "duration", aliases = "d", description = "How long the change lasts. 0 keeps it until a reset. Players also go back to normal on respawn or world change", defValue = "0")
    private final PlaceholderDuration duration;

    @MythicField(name = "reset", description = "Puts the target back to normal. Players get the server's tick rate", defValue = "false")
    private final boolean reset;

    public TickRateMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.rate = mlc.getPlaceholderFloat(new String[]{"rate", "r"}, 20);
        this.duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "0");
        // Unlike rate and duration, reset is a plain boolean fixed when the skill line is loaded.
        this.reset = mlc.getBoolean(new String[]{"reset"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (ServerVersion.isBefore(MinecraftVersions.v1_20_4)) {
            return SkillResult.INVALID_VERSION;
        }

        VolatileEntityHandler handler = getPlugin().getVolatileCodeHandler().getEntityHandler();
        float value = this.rate.get(data, target);
        // Zero or any negative rate counts as stopped.
        boolean stopped = value <= 0;

        if (!target.isPlayer()) {
            // Non-player rates are clamped to the range 1 to 20 unless stopped: 0.5 becomes 1, 35
            // becomes 20, and -3 becomes 0.
            float tickRate = stopped ? 0 : Math.max(1, Math.min(20, value));
            // A duration of 0 is turned into -1 (no limit) in setEntityTickRate.
            int ticks = this.duration.get(data, target).getTicks();
            Schedulers.runOnRegion(target.getBukkitEntity(), () -> {
                setEntityTickRate(handler, target, tickRate, ticks);
            });
            return SkillResult.SUCCESS;
        }

        AbstractPlayer player = target.asPlayer();
        // A pending reset from an earlier cast is cancelled so it cannot undo this cast part-way
        // through.
        target.getMetadata(METADATA_KEY).ifPresent(task -> ((Promise<?>) task).cancel());
        target.removeMetadata(METADATA_KEY);

        if (this.reset) {
            handler.resetPlayerTickRate(player);
            return SkillResult.SUCCESS;
        }

        // Players receive the raw rate, not the clamped one used for other entities.
        handler.setPlayerTickRate(player, value, stopped);

        int ticks = this.duration.get(data, target).getTicks();
        if (ticks > 0) {
            // The task is stored so a later cast can cancel it. When it fires, it clears its own
            // entry and resets the player only if they are still online.
            target.setMetadata(METADATA_KEY, Schedulers.of(target.getBukkitEntity()).runLater(() -> {
                target.removeMetadata(METADATA_KEY);
                if (player.isOnline()) {
                    handler.resetPlayerTickRate(player);
                }
            }, ticks));
        }
        return SkillResult.SUCCESS;
    }

    private void setEntityTickRate(VolatileEntityHandler handler, AbstractEntity target, float tickRate, int ticks) {
        // Any previous state's task is stopped first so that two runnables never toggle the same
        // entity.
        EntityTickRate previous = target.getMetadata(METADATA_KEY).orElse(null) instanceof EntityTickRate state ? state : null;
        if (previous != null) previous.task.stop();

        if (this.reset) {
            target.removeMetadata(METADATA_KEY);
            // Resumes ticking only if the previous state had paused the entity.
            if (previous != null) previous.resume();
            return;
        }

        // The previous suspended flag is handed over, so the new state remains responsible for
        // resuming an entity the old one paused.
        EntityTickRate tickRateState = new EntityTickRate(handler, target, tickRate, ticks > 0 ? ticks : -1, previous != null && previous.suspended);
        // Runs every server tick, starting one tick from now.
        tickRateState.task = Schedulers.of(target.getBukkitEntity()).runRepeating(tickRateState, 1, 1);
        target.setMetadata(METADATA_KEY, tickRateState);
    }

    /**
     * Each tick, rate/20 is added to a budget, and the entity's normal ticking runs only on ticks
     * where the budget reaches 1. At rate 5, the budget goes 0.25, 0.5, 0.75, 1.0, so the entity
     * ticks once in every four. At rate 0, the budget never grows, so the entity stays paused
     * until the duration ends or a reset arrives.
     */
    private static final class EntityTickRate implements Runnable {

        private final VolatileEntityHandler handler;
        private final AbstractEntity entity;
        private final float rate;

        private int remaining;
        private boolean suspended; // true only while we paused the original ticker
        private float budget;
        private Task task;

        private EntityTickRate(VolatileEntityHandler handler, AbstractEntity entity, float rate, int remaining, boolean suspended) {
            this.handler = handler;
            this.entity = entity;
            this.rate = rate;
            this.remaining = remaining;
            this.suspended = suspended;
        }

        @Override
        public void run() {
            // On expiry or when the entity becomes invalid, the state removes itself and restores
            // ticking.
            if (this.remaining == 0 || !this.entity.isValid()) {
                this.task.stop();
                this.entity.removeMetadata(METADATA_KEY);
                resume();
                return;
            }

            // A negative remaining value is never decremented, so it never reaches 0 and the
            // effect is unlimited.
            if (this.remaining > 0) this.remaining--;

            // Accumulate the allowed tick rate per 20 TPS; spend it a real tick at a time
            this.budget += this.rate / 20;
            if (this.budget >= 1) {
                this.budget -= 1;
                resume();
            } else if (this.handler.setEntityTicking(this.entity, false)) {
                this.suspended = true;
            }
        }

        /**
         * Only restores ticking that this state itself switched off.
         */
        private void resume() {
            if (this.suspended) {
                this.suspended = false;
                this.handler.setEntityTicking(this.entity, true);
            }
        }
    }
}
