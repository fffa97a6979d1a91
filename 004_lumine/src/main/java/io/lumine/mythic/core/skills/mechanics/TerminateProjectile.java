/*
 * Skill mechanic that stops the projectile whose event is running the skill, optionally only when
 * every configured condition passes for the current targets. The constructor parses the condition
 * list once from the line config, and cast reads the calling event and terminates it if it is a
 * projectile tracker that has not already ended.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;

@MythicMechanic(
        name="terminateProjectile",
        aliases = {"endprojectile", "terminateproj", "endproj", "stopprojectile", "stopproj"}
)
public class TerminateProjectile extends SkillMechanic implements IMetaSkill {

    private List<SkillCondition> conditions;


    public TerminateProjectile(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Several keys are accepted, and when none is present conditions stays null so cast ends
        // the projectile unconditionally.
        String conditionStr = mlc.getString(new String[]{"conditions", "condition", "cond", "con"});
        if (conditionStr != null) {
            conditions = this.getPlugin().getSkillManager().getConditions(conditionStr);
        }

    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        IParentSkill iParentSkill = data.getCallingEvent();
        // A cast triggered by anything other than a projectile tracker does nothing but still
        // reports success.
        if (iParentSkill instanceof Projectile.ProjectileTracker projectile) {
            if (projectile.hasTerminated())
                return SkillResult.SUCCESS;

            boolean end = true;
            if (conditions != null && !conditions.isEmpty()) {
                for (SkillCondition condition : conditions) {
                    // The loop keeps evaluating the remaining conditions after a failure, and any
                    // single failure keeps the projectile alive.
                    if (!condition.evaluateTargets(data)) {
                        end = false;
                    }
                }
            }

            if (end) {
                projectile.terminate();
            }
        }

        return SkillResult.SUCCESS;
    }

}
