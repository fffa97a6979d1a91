/*
 * Resets a targeted player's experience to nothing: level, total experience and the progress-bar
 * fraction. Targets that are not players are rejected as invalid.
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

import org.bukkit.entity.Player;

@MythicMechanic(author = "Rowan", name = "clearexperience", aliases = {"clearexp"}, description = "Clears experience for the target player")
public class ClearExperienceMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public ClearExperienceMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Restricted to synchronous execution because it changes live Bukkit player state.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        // This check is what makes the cast to Player below hold.
        if (!target.isPlayer())
            return SkillResult.INVALID_TARGET;

        Player player = (Player) target.getBukkitEntity();
        // All three values are reset together, so the level, the stored total and the bar fraction
        // all read zero afterwards.
        player.setLevel(0);
        player.setTotalExperience(0);
        player.setExp(0f);
        
        return SkillResult.SUCCESS;
    }
}
