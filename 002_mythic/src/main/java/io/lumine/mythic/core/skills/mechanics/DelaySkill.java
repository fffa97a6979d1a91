/*
 * Pauses a skill line for a number of ticks taken from the second space-separated word of the raw
 * mechanic line, so "delay 20" gives 20 ticks. The value may be a placeholder, so it is resolved
 * for each cast through getTicks.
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
        author = "Marden",
        name = "delay",
        description = "Delays the execution of the next mechanic")
public class DelaySkill extends SkillMechanic implements IDummySkill {

    @MythicField(
            name = "ticks",
            defValue = "0",
            description = "The number of ticks to delay the execution.")
    protected PlaceholderDuration ticks;

    public DelaySkill(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Parsing is by position; the key-value config is not read for the delay.
        String[] split = line.split(" ");

        try {
            ticks = PlaceholderDuration.of(split[1], DurationUnit.TICKS);
        } catch (Exception ex) {
            // A missing second word (index out of range) or an unparseable one falls back to zero
            // ticks and logs a config error, so construction does not fail here.
            ticks = PlaceholderDuration.of("0", DurationUnit.TICKS);
            MythicLogger.errorMechanicConfig(this, mlc, "A delay is incorrectly configured: second argument must be a duration.");
        }
    }

    /**
     * Resolves the placeholder against the cast's metadata on every call, so the delay can differ
     * between casts.
     */
    public int getTicks(SkillMetadata data) {
        return ticks.get(data).getTicks();
    }
}
