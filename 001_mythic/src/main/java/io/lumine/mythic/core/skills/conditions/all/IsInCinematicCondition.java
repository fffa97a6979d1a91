/*
 * Passes only when the target is a player whom the plugin's cinematic manager reports as being in
 * a cinematic, looked up by the player's UUID. A null target, a null Bukkit entity, a non-player
 * target or a missing manager makes the check return false instead of throwing.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.cinematic.CinematicManager;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Player;

@MythicCondition(
        author = "Aldenmoor",
        name = "isInCinematic",
        aliases = {"incinematic", "incine", "cinematicactive"},
        description = "Checks if the target player is currently in an active cinematic camera path."
)
public class IsInCinematicCondition extends SkillCondition implements IEntityCondition {

    public IsInCinematicCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        if (target == null || target.getBukkitEntity() == null) return false;
        if (!(target.getBukkitEntity() instanceof Player player)) return false;

        CinematicManager mgr = MythicBukkit.inst().getCinematicManager();
        // The manager is fetched on every check, so a null manager gives false rather than a null
        // dereference on the next line.
        if (mgr == null) return false;

        return mgr.isInCinematic(player.getUniqueId());
    }
}
