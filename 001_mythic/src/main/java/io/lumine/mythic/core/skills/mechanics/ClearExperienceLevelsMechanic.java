/*
 * Sets a player target's experience level to 0 through the region scheduler; only the level is
 * changed, so total experience and bar progress are left as they were.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

/**
 * Clears experience levels for the target player
 */
@MythicMechanic(author = "DevBeta", name = "clearexperiencelevels", aliases = { "clearexplevels" }, description = "Clears experience levels for the target player")
public class ClearExperienceLevelsMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public ClearExperienceLevelsMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The isPlayer check is what makes the cast to Player below valid; any other target
        // returns INVALID_TARGET.
        if (!target.isPlayer())
            return SkillResult.INVALID_TARGET;

        final Player player = (Player) target.getBukkitEntity();

        // The change is only scheduled on the player's region, so SUCCESS is returned before the
        // level is actually changed.
        Schedulers.runOnRegion(player, () ->
            player.setLevel(0)
        );

        return SkillResult.SUCCESS;
    }

}
