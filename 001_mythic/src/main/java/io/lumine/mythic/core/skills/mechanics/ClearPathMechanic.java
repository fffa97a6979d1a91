/*
 * Stops a mob target's current navigation through the version-specific AI handler and leaves every
 * other kind of entity untouched.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "DevGamma",
        name = "clearpath",
        aliases = { "stoppath", "clearnavigation", "stopnavigation" },
        description = "Clears the target's current navigation path."
)
public class ClearPathMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public ClearPathMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Only mobs go on to the AI handler; any other target gives INVALID_TARGET.
        if (!target.isMob()) return SkillResult.INVALID_TARGET;

        // Runs immediately on the casting thread rather than through the region scheduler that
        // several other mechanics here use.
        getPlugin().getVolatileCodeHandler().getAIHandler().clearPath(target);

        return SkillResult.SUCCESS;
    }

}
