/*
 * Sets the caster's global cooldown whenever the skill line runs. The length comes from the ticks
 * (or t) option, read as a duration in ticks with a default of 20, and it is resolved again on
 * every cast.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Mechwright",
        name = "gcd",
        aliases = {"globalcooldown", "setgcd", "setglobalcooldown"},
        description = "Triggers the global cooldown for the caster"
)
public class GCDMechanic extends SkillMechanic implements INoTargetSkill {

    @MythicField(name = "ticks", aliases = "t", description = "How many ticks to set the global cooldown", defValue = "20")
    protected PlaceholderDuration ticks;

    public GCDMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Ticks is the default unit, so a plain number such as 40 means 40 ticks; placeholders
        // stay unresolved until a cast.
        this.ticks = mlc.getPlaceholderDuration(new String[]{"ticks", "t"}, DurationUnit.TICKS, "20");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {

        // Resolving with this cast's metadata lets placeholders give a different length per cast,
        // and the method always reports success.
        data.getCaster().setGlobalCooldown(this.ticks.get(data).getTicks());

        return SkillResult.SUCCESS;
    }
}
