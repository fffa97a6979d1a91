/*
 * Stops a running cinematic for a player target by passing the player's UUID to
 * CinematicManager.cancel. Missing or non-player targets give INVALID_TARGET, and a manager that
 * is not set up gives ERROR without logging anything. SUCCESS is returned whenever the cancel call
 * is made, and this code does not check whether a cinematic was actually running.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.cinematic.CinematicManager;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Player;

@MythicMechanic(
        author = "DevAlpha",
        name = "cinematicCancel",
        aliases = { "cinecancel", "stopcinematic" },
        description = "Cancels an active cinematic camera for the target player."
)
public class CinematicCancelMechanic extends SkillMechanic implements ITargetedEntitySkill {

    public CinematicCancelMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // SYNC_ONLY keeps casts of this mechanic off async threads.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target == null || target.getBukkitEntity() == null) {
            return SkillResult.INVALID_TARGET;
        }
        if (!(target.getBukkitEntity() instanceof Player player)) {
            return SkillResult.INVALID_TARGET;
        }
        CinematicManager mgr = MythicBukkit.inst().getCinematicManager();
        if (mgr == null) {
            return SkillResult.ERROR;
        }
        mgr.cancel(player.getUniqueId());
        return SkillResult.SUCCESS;
    }
}
