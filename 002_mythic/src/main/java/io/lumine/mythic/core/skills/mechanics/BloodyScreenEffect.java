/*
 * Tints a player's screen by setting a per-player world border centred on a fixed point, then
 * clears it on a later cast with cancel set or after a scheduled delay. The pending clear task is
 * stored as entity metadata under "bloodyscreeneffect". Each cast on a player first cancels any
 * earlier task before it applies or clears the border. All border calls must run on the main
 * thread.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(author = "Quillon", version = "4.8", name = "bloodyScreen",
        aliases = {"effect:bloodyScreen", "e:bloodyScreen", "redScreen", "effect:redScreen", "e:redScreen"},
        description = "Causes the player's screen to be covered in blood")
public class BloodyScreenEffect extends SkillMechanic implements ITargetedEntitySkill {
    // Fixed centre passed to every border call that applies the effect, and shared by all casts.
    private static final AbstractLocation LOCATION = new AbstractLocation(99999.0, 0.0, 99999.0);

    @MythicField(name = "duration", aliases = "d", version = "4.8", description = "How long the effect should last")
    private final PlaceholderDuration duration;

    @MythicField(name = "cancel", aliases = "c", version = "4.8", description = "If true, will cancel any existing effects immediately")
    private final boolean cancel;

    public BloodyScreenEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // Defaults to 0 ticks, which the cast treats as having no automatic end.
        this.duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "0");
        this.cancel = mlc.getBoolean(new String[]{"cancel", "c"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

        // Holds the clear task from an earlier cast, if any. Cancelling it means a repeat cast
        // restarts the timer: a 40-tick cast repeated after 20 ticks ends at tick 60 rather than
        // 40.
        Optional<Object> maybeTask = target.getMetadata("bloodyscreeneffect");

        if (maybeTask.isPresent()) {
            Promise task = (Promise) maybeTask.get();
            task.cancel(true);
            target.removeMetadata("bloodyscreeneffect");
        }

        int duration = this.duration.get(data, target).getTicks();

        // This runs after the old task is cancelled, so cancel stops any pending clear and resets
        // the border at once. The duration is ignored on this path.
        if (this.cancel) {
            getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerWorldBorder(target.asPlayer(), null, -1);
            target.removeMetadata("bloodyscreeneffect");

            return SkillResult.SUCCESS;
        }

        // A zero duration applies the border with no clear task, so it stays until a cast with
        // cancel set.
        if (duration == 0) {
            getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerWorldBorder(target.asPlayer(), LOCATION, 1);
        } else {
            getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerWorldBorder(target.asPlayer(), LOCATION, 1);
            // The returned Promise is saved so that a later cast can cancel it. It fires after
            // duration ticks on the scheduler tied to this entity.
            target.setMetadata("bloodyscreeneffect", Schedulers.of(target.getBukkitEntity()).runLater(() -> {
                // Only an online player is reset. Otherwise the task ends without touching the
                // border or the metadata.
                if (target.asPlayer().isOnline()) {
                    getPlugin().getVolatileCodeHandler().getEntityHandler().setPlayerWorldBorder(target.asPlayer(), null, -1);
                    target.removeMetadata("bloodyscreeneffect");
                }
            }, duration));
        }

        return SkillResult.SUCCESS;
    }
}
