/*
 * Tests whether a named skill is on cooldown for a caster, or for the caster derived from a target
 * entity. The name comes from the skill line at load, and a second-pass task resolves it to an
 * AbstractSkill after all skills exist. Both checks depend on that resolved field and fail while
 * it is null.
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

@MythicCondition(author = "Kestrel", name = "skillOnCooldown", aliases = {}, description = "Whether the caster has the specified skill on cooldown.")
public class SkillOnCooldownCondition extends SkillCondition implements ICasterCondition, IEntityCondition {

    @MythicField(name = "skill", aliases = "s", description = "The skill name to test")
    private String skillName;
    // This field is null until the deferred task finds an AbstractSkill by name, and it stays null
    // if none is found.
    private AbstractSkill skill;

    public SkillOnCooldownCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The name defaults to empty when neither skill nor s is given in the line.
        this.skillName = mlc.getString(new String[]{"skill", "s"}, "", conditionVar);

        // Resolve the skill on the second pass, once all skills are loaded
        this.getPlugin().getClock().queueSecondPass(() -> {
            Optional<Skill> maybeSkill = this.getPlugin().getSkillManager().getSkill(skillName);
            if (maybeSkill.isPresent()) {
                var skillObject = maybeSkill.get();
                // A Skill of any other type is ignored, which leaves the condition permanently
                // false.
                if (skillObject instanceof AbstractSkill trackedSkill)
                    this.skill = trackedSkill;
            }
        });
    }

    @Override
    public boolean check(SkillCaster caster) {
        // Short-circuiting skips onCooldown when the skill is unresolved, so the call never runs
        // on null.
        return skill != null && skill.onCooldown(caster);
    }

    @Override
    public boolean check(AbstractEntity target) {
        if(skill == null)
            return false;

        if (target == null)
            return false;

        // The skill manager supplies the caster for the target, and the cooldown is looked up for
        // that caster.
        return skill.onCooldown(this.getPlugin().getSkillManager().getCaster(target));
    }
}
