/*
 * Holds a tick delay for a skill line. As an IDummySkill it has no cast method here and only
 * exposes the delay through getTicks. The delay comes from the ticks option or, failing that, from
 * the second word of the line, and falls back to 0 with a logged error.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IDummySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "DevBeta",
        name = "delay",
        description = "Delays the execution of the next mechanic"
)
public class DelaySkill extends SkillMechanic implements IDummySkill {

    @MythicField(name = "ticks", description = "The number of ticks to delay the execution.", defValue = "0")
    protected PlaceholderDuration ticks;

    public DelaySkill(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Passing null as the default is what marks the ticks option as absent.
        PlaceholderDuration ticks = mlc.getPlaceholderDuration(new String[] { "ticks" }, DurationUnit.TICKS, null);
        if (ticks == null) {
            try {
                // Fall back to the second word of the line as the delay
                ticks = PlaceholderDuration.of(line.split(" ")[1], DurationUnit.TICKS);
            } catch (Exception ex) {
                // Reached when the line has no second word or that word fails to parse; for
                // example 'delay 20' gives 20, while a bare 'delay' ends here with 0 ticks.
                ticks = PlaceholderDuration.of("0", DurationUnit.TICKS);

                MythicLogger.errorMechanicConfig(this, mlc, "A delay is incorrectly configured: second argument must be a duration.");
            }
        }

        this.ticks = ticks;
    }

    /**
     * Resolved against the given metadata on every call, so a placeholder delay can vary between
     * casts.
     */
    public int getTicks(SkillMetadata data) {
        return this.ticks.get(data).getTicks();
    }

}
