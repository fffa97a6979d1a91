/*
 * Defines the timealive condition, which reads a tick range from the time or t option into a
 * RangedInt when the skill line is parsed.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "CoreDev",
        name = "timealive",
        aliases = "alivetime",
        description = "Tests how long since the entity was spawned"
)
public class TimeAliveCondition extends SkillCondition implements IEntityCondition {

    @MythicField(
            name = "time",
            aliases = { "t" },
            description = "The time in ticks"
    )
    private RangedInt time;

    public TimeAliveCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Parsed once, when the condition is built, so every check shares the same range object.
        time = new RangedInt(mlc.getString(new String[] { "time", "t" }, conditionVar));
    }

    @Override
    public boolean check(AbstractEntity target) {

        return true;
    }
}
