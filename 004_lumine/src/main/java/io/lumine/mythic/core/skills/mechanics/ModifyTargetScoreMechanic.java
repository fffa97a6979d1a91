/*
 * Changes a targeted entity's score in the server's main scoreboard using the arithmetic action
 * set in the config. The constructor reads the objective, value and action from the mechanic line
 * and uses ADD when the action is not recognised. On each target, castAtEntity resolves the
 * objective and value placeholders against the caster and target. It then creates the objective if
 * it is missing, picks the entry key and writes the result of applyModifier back to that entry.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

@MythicMechanic(
        author = "Skillwright",
        name = "modifytargetscore",
        aliases = {"mts"},
        description = ""
)
public class ModifyTargetScoreMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "objective", aliases = {"obj","o"}, defValue = "", description = "The objective in the scoreboard to modify.")
    protected PlaceholderString objective;

    @MythicField(name = "action", aliases = {"a"}, defValue = "ADD", description = "The action to perform for modifying the target entity's score.")
    protected ModifyGlobalScoreMechanic.ModifyScoreAction action;

    @MythicField(name = "value", aliases = {"v"}, description = "The value to use for the modification.")
    protected PlaceholderString value;

    public ModifyTargetScoreMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.objective = PlaceholderString.of(mlc.getString(new String[] { "objective", "obj", "o" }, ""));
        this.value = PlaceholderString.of(mlc.getString(new String[] { "value", "v" }));

        // The action name is upper-cased before valueOf, so it matches in any case. A name that
        // valueOf rejects, such as "double", falls back to ADD instead of stopping the mechanic
        // from loading.
        String strAction = mlc.getString(new String[] {"action", "a"}, "ADD");
        try {
            this.action = ModifyGlobalScoreMechanic.ModifyScoreAction.valueOf(strAction.toUpperCase());
        } catch (Exception ex) {
            this.action = ModifyGlobalScoreMechanic.ModifyScoreAction.ADD;
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        String objectiveName = this.objective.get(data, target);
        // The value is resolved and parsed on every cast, so placeholders can make it differ per
        // target. A result that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        int scoreValue = Integer.valueOf(this.value.get(data, target));

        Objective objective = scoreboard.getObjective(objectiveName);
        if (objective == null) {
            objective = scoreboard.registerNewObjective(objectiveName, "dummy");
        }
        // Players are scored by name, other entities by UUID
        Score score = (target.isPlayer() ?
                objective.getScore(target.asPlayer().getName()):
                objective.getScore(target.getUniqueId().toString()
            )
        );

        // The current score is read before the write, so SET ignores it and every other action
        // builds on it.
        score.setScore(applyModifier(score.getScore(), scoreValue));
        return SkillResult.SUCCESS;
    }

    // Combines the current score with value using int arithmetic, picked by the configured action.
    // For example, score 7 and value 2 give 2 for SET, 9 for ADD, 5 for SUBTRACT, 14 for MULTIPLY,
    // 3 for DIVIDE and 1 for MOD. An action that matches none of the branches returns the score
    // unchanged.
    protected int applyModifier(int score, int value) {

        if(action == ModifyGlobalScoreMechanic.ModifyScoreAction.SET)
            score = value;
        else if(action == ModifyGlobalScoreMechanic.ModifyScoreAction.ADD)
            score += value;
        else if(action == ModifyGlobalScoreMechanic.ModifyScoreAction.SUBTRACT)
            score -= value;
        else if(action == ModifyGlobalScoreMechanic.ModifyScoreAction.MULTIPLY)
            score *= value;
        else if(action == ModifyGlobalScoreMechanic.ModifyScoreAction.DIVIDE)
            score /= value;
        else if(action == ModifyGlobalScoreMechanic.ModifyScoreAction.MOD)
            score %= value;

        return  score;
    }
}
