/*
 * Gives any targeted entity a period of damage immunity, measured in ticks. The duration option
 * accepts four keys and defaults to 0. It is resolved per cast against the metadata and the
 * target, then converted to ticks.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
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
    name = "setNoDamageTicks",
    aliases = "setimmunityticks",
    description = "Sets damage immunity ticks on the target entity",
    author = "Corvan"
)
public class SetNoDamageTicksMechanic extends SkillMechanic implements ITargetedEntitySkill{

    @MythicField(
        name = "ticks",
        aliases = { "t", "duration", "d" },
        description = "Damage immunity ticks to apply",
        defValue = "0"
    )
    protected PlaceholderDuration ticks;

    public SetNoDamageTicksMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // A bare number is taken as ticks, so 20 means 20 ticks.
        ticks = mlc.getPlaceholderDuration(new String[]{ "ticks", "t", "duration", "d" }, DurationUnit.TICKS, "0");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // No liveness or type check is made. The resolved ticks are passed straight to the
        // target's setter, and the result is always SUCCESS.
        target.setNoDamageTicks(ticks.get(data, target).getTicks());
        return SkillResult.SUCCESS;
    }
}
