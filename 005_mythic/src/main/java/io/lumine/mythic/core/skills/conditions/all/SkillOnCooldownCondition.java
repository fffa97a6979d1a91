/*
 * Tests whether a named meta skill is on cooldown, either for the caster or for a target player or
 * mob. The skill name is read at construction, but the skill itself is looked up later on the
 * clock's second pass. Until that lookup runs, or when no skill has that name, the skill stays
 * null and both checks return false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

@MythicCondition(author = "Marlowe", name = "skillOnCooldown", aliases = {}, description = "Whether the caster has the specified skill on cooldown.")
public class SkillOnCooldownCondition extends SkillCondition implements ICasterCondition, IEntityCondition {

    private String skillName;
    private MetaSkill skill;

    public SkillOnCooldownCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The name comes from skill or s and may use the condition's variable, and an empty
        // default matches no skill.
        skillName = mlc.getString(new String[]{"skill", "s"}, "",  conditionVar);
        // Looking the skill up on the second pass lets this condition name a skill that is loaded
        // after it is parsed.
        getPlugin().getClock().queueSecondPass(() -> {
            Optional<Skill> maybeSkill = getPlugin().getSkillManager().getSkill(skillName);
            if (maybeSkill.isPresent())
                skill = (MetaSkill) maybeSkill.get();
        });

    }

    @Override
    public boolean check(SkillCaster caster) {
        return skill != null && skill.onCooldown(caster);

    }

    @Override
    public boolean check(AbstractEntity target) {
        if (skill == null)
            return false;
        // Players are checked through their stored profile.
        if (target.isPlayer()) {
            PlayerData profile = getPlugin().getPlayerManager().getProfile(target.asPlayer());
            return skill.onCooldown(profile);
        }
        // Other entities count only if they are tracked mob instances, so plain entities return
        // false.
        ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(target);
        if (am != null)
            return skill.onCooldown(am);

        return false;
    }
}
