/*
 * Sets the cooldown of a named skill for the target's caster. The skill is resolved in a second
 * pass queued by the constructor. Until that pass finds an AbstractSkill, casting returns
 * INVALID_CONFIG.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "setSkillCooldown",
        aliases = {"skillCooldown", "setskillcd", "skillcd"},
        description = "Sets the cooldown on the given skill for the target"
)
public class SkillCooldownMechanic extends SkillMechanic implements ITargetedEntitySkill {
    // Stays empty when no skill name is configured or the lookup finds nothing.
    private Optional<Skill> skill = Optional.empty();
    private PlaceholderDouble cooldown;

    public SkillCooldownMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        String skillName = mlc.getString(new String[]{"skill", "s"}, null);
        // Read from seconds, sec, time or t, with a default of 0.0 seconds.
        this.cooldown = mlc.getPlaceholderDouble(new String[]{"seconds", "sec", "time", "t"}, 0.0, new String[0]);
        // Deferred to the manager's second pass, so the lookup runs later rather than during
        // construction.
        this.getManager().queueSecondPass(() -> {
            if (skillName != null) {
                this.skill = this.getManager().getSkill(file, this, skillName);
            }
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Only AbstractSkill instances have setCooldown here. Any other Skill implementation
        // returns INVALID_CONFIG.
        if(!this.skill.isEmpty() && this.skill.get() instanceof AbstractSkill trackedSkill) {
            double cd = this.cooldown.get(data, target);
            // The caster is looked up for the target, so the cooldown applies to the target rather
            // than to the entity running this mechanic.
            SkillCaster caster = this.getPlugin().getSkillManager().getCaster(target);
            trackedSkill.setCooldown(caster, cd);
            return SkillResult.SUCCESS;
        }
        return SkillResult.INVALID_CONFIG;
    }
}
