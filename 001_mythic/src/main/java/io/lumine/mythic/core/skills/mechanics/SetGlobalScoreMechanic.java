/*
 * Writes an integer onto one fixed entry, "__GLOBAL__", of a named objective on the server's main
 * scoreboard, creating the objective with the dummy criterion when it does not exist yet. It takes
 * no target; each cast resolves the objective name and value from the skill data alone.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

@MythicMechanic(author = "Kestrel", name = "setGlobalScore", aliases = "sgs", description = "Sets a global scoreboard value")
public class SetGlobalScoreMechanic extends SkillMechanic implements INoTargetSkill {
    private PlaceholderString objective;
    private PlaceholderInt value;

    public SetGlobalScoreMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.objective = mlc.getPlaceholderString(new String[] { "objective", "obj", "o" }, "");
        // With no value key the score written is 0.
        this.value = mlc.getPlaceholderInteger(new String[] { "value", "v" }, 0, new String[0]);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Objective objective = scoreboard.getObjective(this.objective.get(data));
        // On a miss the objective is registered with the dummy criterion, so its scores change
        // only when set explicitly; the name placeholder is resolved a second time here instead of
        // reusing the first result.
        if (objective == null) objective = scoreboard.registerNewObjective(this.objective.get(data), "dummy");
        // Every cast on the same objective overwrites the same entry, e.g. value 5 followed by
        // value 3 leaves the global score at 3.
        objective.getScore("__GLOBAL__").setScore(this.value.get(data));
        return SkillResult.SUCCESS;
    }
}
