/*
 * Adds to, subtracts from or otherwise changes a score in the server's main scoreboard that is
 * stored under the casting mob's UUID. It uses the objective field and applyModifier inherited
 * from ModifyGlobalScoreMechanic, and it needs no target.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

@MythicMechanic(
        author = "Skillwright",
        name = "modifymobscore",
        aliases = {"mms"},
        description = ""
)
public class ModifyMobScoreMechanic extends ModifyGlobalScoreMechanic implements INoTargetSkill {
    public ModifyMobScoreMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        {
            String objectiveName;
            // The objective name is resolved from placeholders on every cast, so different casts
            // can write to different objectives.
            Objective objective = scoreboard.getObjective(objectiveName = this.objective.get(data));
            if (objective == null) {
                // A missing objective is registered with the dummy criterion, so the first cast
                // against a new name creates it rather than failing.
                objective = scoreboard.registerNewObjective(objectiveName, "dummy");
            }
            // The entry key is the caster's UUID string rather than a name, so each mob keeps its
            // own score even when several mobs share a display name.
            Score score = objective.getScore(data.getCaster().getEntity().getUniqueId().toString());
            score.setScore(applyModifier(score.getScore()));
            return SkillResult.SUCCESS;
        }
    }
}
