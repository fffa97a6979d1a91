/*
 * Fades the text opacity of either a Text Display entity or a TEXT bullet tracked for the skill.
 * When the target is a text display, placeholders are resolved against it and the opacity is
 * clamped. A fade plan then runs on the thread that owns the display. Any other target falls
 * through to the no-target path, which passes the clamped opacity and the duration to the bullet
 * tracker. Delayed fade steps re-check the display's opacity before applying, so a newer change is
 * left alone.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.projectiles.bullet.ITextBulletTracker;
import io.lumine.mythic.core.utils.TextOpacityFade;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.TextDisplay;

@MythicMechanic(
    name = "setTextOpacity",
    aliases = "textOpacity",
    description = "Fades the text opacity of a Text Display entity or TEXT bullet")
public class SetTextOpacityMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

    @MythicField(
        name = "opacity",
        aliases = { "o", "alpha" },
        defValue = "255",
        description = "The text opacity from 0 to 255.")
    private final PlaceholderInt opacity;

    @MythicField(
        name = "interpolationDuration",
        aliases = { "duration", "d" },
        defValue = "-1",
        description = "The fade duration in ticks. A value of -1 uses the display's current interpolation duration.")
    private final PlaceholderInt interpolationDuration;

    public SetTextOpacityMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Keys match the field annotations' aliases, with defaults of fully opaque (255) and -1
        // meaning "use the display's own duration".
        this.opacity = mlc.getPlaceholderInteger(new String[] { "opacity", "o", "alpha" }, 255);
        this.interpolationDuration = mlc.getPlaceholderInteger(new String[] { "interpolationduration", "duration", "d" }, -1);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // A target that is not a text display is handled as a no-target cast, so the mechanic then
        // acts on a tracked text bullet instead.
        if (!(target.getBukkitEntity() instanceof TextDisplay display)) return cast(data);

        final var context = PlaceholderContext.builder()
                .meta(data)
                .entity(target)
                .build();

        // Clamps to the byte range, for example 300 becomes 255 and -20 becomes 0.
        int opacity = Math.max(0, Math.min(this.opacity.get(context), 255));
        int configuredDuration = interpolationDuration.get(context);
        // Placeholders are resolved on the calling thread, and only the display mutation moves to
        // the display's thread.
        onDisplayThread(display, () -> beginFade(display, opacity, configuredDuration));
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        var bullet = ITextBulletTracker.of(data);
        // With neither a text display target nor a tracked bullet, nothing can be faded.
        if (bullet == null) return SkillResult.INVALID_TARGET;

        var context = PlaceholderContext.builder()
                .meta(data)
                .build();

        // The duration goes through unchanged, including -1, so the tracker decides what a
        // negative value means.
        bullet.setTextOpacity(Math.max(0, Math.min(this.opacity.get(context), 255)), interpolationDuration.get(context));
        return SkillResult.SUCCESS;
    }

    private static void beginFade(TextDisplay display, int opacity, int configuredDuration) {
        // getTextOpacity returns a signed byte, so masking turns for example -1 into 255.
        int from = display.getTextOpacity() & 0xFF;
        int duration = configuredDuration >= 0 ? configuredDuration : display.getInterpolationDuration();

        for (var step : TextOpacityFade.plan(from, opacity, duration)) {
            // Zero-delay steps apply right away, because this already runs on the display's
            // thread.
            if (step.delayTicks() == 0) {
                applyStep(display, step);
            } else {
                Schedulers.of(display).runLater(() -> {
                    // Skip the step if the display is gone or its opacity was changed in the meantime
                    if (!display.isValid() || (display.getTextOpacity() & 0xFF) != step.expectedOpacity()) return;
                    applyStep(display, step);
                }, step.delayTicks());
            }
        }
    }

    private static void applyStep(TextDisplay display, TextOpacityFade.Step step) {
        display.setInterpolationDuration(step.interpolationDuration());
        // A zero delay makes the client start interpolating as soon as it receives the update.
        display.setInterpolationDelay(0);
        // The cast keeps the low 8 bits, so 200 is stored as -56 and reads back as 200 through the
        // mask in beginFade.
        display.setTextOpacity((byte) step.opacity());
    }

    private static void onDisplayThread(TextDisplay display, Runnable task) {
        // On Folia the entity's region thread must touch it; otherwise the task runs on the main
        // server thread.
        if (ServerVersion.isFolia()) Schedulers.runOnRegion(display, task);
        else Schedulers.ensureSync(task);
    }
}
