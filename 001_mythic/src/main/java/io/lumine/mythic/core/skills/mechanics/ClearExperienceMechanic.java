/*
 * Resets a player target's level, total experience and experience-bar progress to zero in one task
 * on the player's region.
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
 * Clear experience for the target player
 */
@MythicMechanic(author = "DevBeta", name = "clearexperience", aliases = { "clearexp" }, description = "Clears experience for the target player")
public class ClearExperienceMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public ClearExperienceMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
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

        // Bukkit keeps level, total experience and bar progress as separate values, so each is
        // zeroed; clearing only the level would leave the bar partly filled.
        Runnable applyRunnable = () -> {
            player.setLevel(0);
            player.setTotalExperience(0);
            player.setExp(0f);
        };

        // The task runs later on the player's region, and the SUCCESS below does not wait for it.
        Schedulers.runOnRegion(player, applyRunnable);

        return SkillResult.SUCCESS;
    }

}
