/*
 * Tests whether a named skill is recharging for a caster, either given directly or derived from a
 * target entity. The name is read at load, but the skill object is looked up in a task deferred to
 * the second pass. Both checks read the field that task fills, so until it has run, or when the
 * name does not resolve to an AbstractSkill, they return false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

@MythicCondition(author = "Kestrel", name = "skillIsRecharging", aliases = {}, description = "Whether the specified skill is actively recharging.")
public class SkillIsRechargingCondition extends SkillCondition implements ICasterCondition, IEntityCondition {

    @MythicField(name = "skill", aliases = "s", description = "The skill name to test")
    private String skillName;
    // This field stays null until the second-pass task assigns it. It is never set when the lookup
    // finds nothing or finds a Skill that is not an AbstractSkill.
    private AbstractSkill skill;

    public SkillIsRechargingCondition(String line, MythicLineConfig mlc) {
        super(line);
        // An empty name is used when neither skill nor s is present, and it resolves to no skill
        // unless one is registered under that name.
        this.skillName = mlc.getString(new String[]{"skill", "s"}, "", conditionVar);

        // Resolve the skill on the second pass, once all skills are loaded
        this.getPlugin().getClock().queueSecondPass(() -> {
            Optional<Skill> maybeSkill = this.getPlugin().getSkillManager().getSkill(skillName);
            if (maybeSkill.isPresent()) {
                var skillObject = maybeSkill.get();
                // The pattern keeps the field typed as AbstractSkill, which supplies the
                // isRecharging call used by both checks.
                if (skillObject instanceof AbstractSkill trackedSkill)
                    this.skill = trackedSkill;
            }
        });
    }

    @Override
    public boolean check(SkillCaster caster) {
        // The null test guards against checks that run before the deferred lookup, or after it
        // failed.
        return skill != null && skill.isRecharging(caster);
    }

    @Override
    public boolean check(AbstractEntity target) {
        if(skill == null)
            return false;

        if (target == null)
            return false;

        // The skill manager turns the target into a caster before the skill is asked whether it is
        // recharging for it.
        return skill.isRecharging(this.getPlugin().getSkillManager().getCaster(target));
    }
}
