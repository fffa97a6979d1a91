/*
 * Is true only for player targets whose game mode is SURVIVAL. The line config is accepted but
 * never read.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

@MythicCondition(author = "Corvan", name = "isInSurvivalMode", aliases = { "inSurvivalMode" }, description = "If the target is in survival mode")
public class InSurvivalModeCondition extends SkillCondition implements IEntityCondition {

	public InSurvivalModeCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity target) {
		// Non-players are rejected first, which makes the cast to Player below valid.
		if (!target.isPlayer())
			return false;

		// Any other mode, such as CREATIVE, ADVENTURE or SPECTATOR, returns false.
		if ( ((Player) target.getBukkitEntity()).getGameMode() == GameMode.SURVIVAL)
			return true;
		return false;
	}

}
