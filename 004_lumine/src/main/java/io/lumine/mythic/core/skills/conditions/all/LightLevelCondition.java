/*
 * Checks the overall light level at a location against a configured integer range; a level string
 * that fails to parse is logged as a config error and leaves the condition failing every check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

/**
 * Checks the light level at the target location
 */

@MythicCondition(author="Verdant", name="lightLevel", aliases= {}, description="Tests the light level at the target location")
public class LightLevelCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name="level", aliases= {"l"}, description="The level range to match")
	private RangedInt level;

	public LightLevelCondition(String line, MythicLineConfig mlc) {
		super(line);

		String levelString = mlc.getString(new String[] {"level", "l"}, "0", conditionVar);
		// Parse failures are caught so that a bad level string is reported through the logger
		// instead of escaping the constructor; level then stays null.
		try {
			this.level = new RangedInt(levelString);

		} catch(Exception ex) {
			MythicLogger.errorConditionConfig(this, mlc, "Invalid syntax for level");
		}
	}

	@Override
	public boolean check(AbstractLocation l) {
		// A null level means the constructor's parse failed, so the location fails without reading
		// the world.
		if (this.level == null) return false;
		byte lightLevel = l.getWorld().getLightLevel(l);
		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking LightLevel: {0} vs {1}", lightLevel, this.level.toString());
		return this.level.equals(lightLevel);
	}
}
