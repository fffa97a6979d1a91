/*
 * Writes an integer to the main scoreboard under the casting entity's UUID. Both the objective
 * name and the value are placeholders resolved at each cast. An objective that does not exist yet
 * is created on demand.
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

@MythicMechanic(author = "Corvan", name = "setMobScore", aliases = { "sms" }, description = "Sets a scoreboard value on the caster")
public class SetMobScoreMechanic extends SkillMechanic implements INoTargetSkill {
	private PlaceholderString objective;
	private PlaceholderInt value;

	public SetMobScoreMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.objective = mlc.getPlaceholderString(new String[]{"objective", "obj", "o"}, "");
		this.value = mlc.getPlaceholderInteger(new String[]{"value", "v"}, 0);
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
		Objective objective = scoreboard.getObjective(this.objective.get(data));
		if (objective == null) {
			// A missing objective is registered with the dummy criterion, so its scores change
			// only through explicit calls like the one below.
			objective = scoreboard.registerNewObjective(this.objective.get(data), "dummy");
		}
		// The entry is keyed by the caster's UUID in text form, not its name, so each entity gets
		// its own score even when names repeat.
		objective.getScore(data.getCaster().getEntity().getUniqueId().toString()).setScore(this.value.get(data));
		return SkillResult.SUCCESS;
	}
}
