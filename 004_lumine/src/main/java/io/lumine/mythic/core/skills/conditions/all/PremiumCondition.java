/*
 * A caster condition that passes for every caster and ignores both the caster and its
 * configuration line.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(
        author = "Ellis Marr",
        name = "premium",
        aliases = {"ispremium", "iscool"},
        description = "Whether or not premium is enabledd."
)
public class PremiumCondition extends SkillCondition implements ICasterCondition {

    public PremiumCondition(String line, MythicLineConfig config) {
        super(line);
    }

    @Override
    public boolean check(SkillCaster caster) {
        // No state is read, so any skill gated on this condition always proceeds past it.
        return true; // Everything is premium c:
    }
}
