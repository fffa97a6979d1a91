/*
 * Reads a score for the target entity from the server's main scoreboard, using the placeholder
 * argument as the objective name. The result is an integer rendered as plain text, with 0 when
 * nothing is found.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Objective;

@MythicPlaceholder(placeholder="target.score")
public class TargetScorePlaceholder implements EntityPlaceholder {

	public TargetScorePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
	}

	@Override
	public String apply(AbstractEntity entity, String arg) {
		
		// An unknown objective name gives null here, which leaves score at its starting 0 instead
		// of failing.
		Objective obj = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(arg);
		int score = 0;
		
		if (obj != null) {
			// Players are looked up by their name and every other entity by its UUID string, so a
			// score meant for a mob must be stored under that UUID text.
			if (entity.isPlayer()) {
				score = obj.getScore(entity.asPlayer().getName()).getScore();
			} else {
				score = obj.getScore(entity.getUniqueId().toString()).getScore();
	        }
		}
		return String.valueOf(score);
	}

}
