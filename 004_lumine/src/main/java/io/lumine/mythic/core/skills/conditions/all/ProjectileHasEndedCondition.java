/*
 * Passes when the skill was triggered by a projectile tracker that reports itself cancelled, which
 * is how an ended projectile shows here.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Kestrel", name = "projectileHasEnded", description = "Checks if the calling projectile has ended")
public class ProjectileHasEndedCondition extends SkillCondition implements ISkillMetaCondition {

    public ProjectileHasEndedCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        // Any other calling event, including null, fails the pattern match and returns false. The
        // condition only has meaning inside projectile skills.
        if (meta.getCallingEvent() instanceof Projectile.ProjectileTracker projectileTracker) {
            return projectileTracker.getCancelled();
        }
        return false;
    }
}
