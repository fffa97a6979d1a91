/*
 * Applies one arithmetic action with a fixed integer value to the "__GLOBAL__" entry of a named
 * objective on the server's main scoreboard. If the objective does not exist yet, it is created as
 * a dummy objective first. The objective name is a placeholder resolved on each cast; the action
 * and value are fixed when the line is parsed.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Changes the server-wide score of an objective (the entry "__GLOBAL__" of the main scoreboard).
 */
@MythicMechanic(author = "Skillwright", name = "modifyglobalscore", aliases = { "mgs" }, description = "Modifies a global scoreboard value")
public class ModifyGlobalScoreMechanic extends SkillMechanic implements INoTargetSkill {

	public enum ModifyScoreAction {
		SET, ADD, SUBTRACT, MULTIPLY, DIVIDE, MOD;
	}

	@MythicField(name = "objective", aliases = { "obj", "o" }, defValue = "", description = "The objective in the scoreboard to modify.")
	protected PlaceholderString objective;

	@MythicField(name = "action", aliases = { "a" }, defValue = "ADD", description = "The action to perform for modifying the score.")
	protected ModifyScoreAction action = ModifyScoreAction.ADD;

	@MythicField(name = "value", aliases = { "v" }, defValue = "0", description = "The value to use for the modification.")
	protected int value;

	public ModifyGlobalScoreMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.objective = PlaceholderString.of(mlc.getString(new String[] { "objective", "obj", "o" }, ""));
		// The value is a plain integer read once, not a placeholder, so it cannot vary per cast.
		this.value = mlc.getInteger(new String[] { "value", "v" }, 0);

		final String strAction = mlc.getString(new String[] { "action", "a" }, "ADD");
		try {
			// Matching ignores case through toUpperCase; an unknown action is logged and falls
			// back to ADD, so the mechanic still runs.
			this.action = ModifyScoreAction.valueOf(strAction.toUpperCase());
		} catch (Exception ex) {
			MythicLogger.errorMechanicConfig(this, mlc, "'" + strAction + "' is not a valid score action.");
			this.action = ModifyScoreAction.ADD;
		}
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		final Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
		final String name = this.objective.get(data);
		Objective objective = scoreboard.getObjective(name);
		if (objective == null) {
			// Registering the objective on first use lets a line target an objective that nothing
			// else has created.
			objective = scoreboard.registerNewObjective(name, "dummy");
		}
		final Score score = objective.getScore("__GLOBAL__");
		// The read and the write happen together on the main thread, which the SYNC_ONLY level
		// requires.
		score.setScore(this.applyModifier(score.getScore()));
		return SkillResult.SUCCESS;
	}

	/**
	 * Applies the action with the configured value to a score.
	 */
	protected int applyModifier(int score) {
		switch (this.action) {
			case SET:
				return this.value;
			case ADD:
				return score + this.value;
			case SUBTRACT:
				return score - this.value;
			case MULTIPLY:
				// int multiplication wraps on overflow, so 100000 times 100000 does not give
				// 10^10.
				return score * this.value;
			case DIVIDE:
				// A zero divisor leaves the score unchanged instead of throwing; otherwise
				// division truncates toward zero, so -7 with value 2 gives -3.
				return this.value == 0 ? score : score / this.value;
			case MOD:
				// Java's remainder takes the sign of the score: -7 with value 3 gives -1, and a
				// zero value again leaves the score as it is.
				return this.value == 0 ? score : score % this.value;
			default:
				return score;
		}
	}
}
