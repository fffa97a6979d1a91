/*
 * Passes when the sky light level at a location, read through the location's world, falls in a
 * configured integer range.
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

@MythicCondition(
		author = "Corwyn",
		name = "skyLightLevel",
		aliases = {},
		description = "Tests the sky light level at the target location"
)
public class SkyLightLevelCondition extends SkillCondition implements ILocationCondition {
	
	@MythicField(
					name = "level",
					aliases = {"l"},
					description = "The level range to match"
			)
	private final RangedInt level;
	
	public SkyLightLevelCondition(String line, MythicLineConfig mlc) {
		super(line);
		// The range defaults to 0, so with no level given only a location with sky light 0 passes.
		this.level = new RangedInt(mlc.getString(new String[] {"level", "l"}, "0", conditionVar));
	}

	@Override
	public boolean check(AbstractLocation location) {
		int skyLightLevel = location.getWorld().getLightLevelFromSky(location);
		// Logs the measured value beside the configured range so a failing check can be traced.
		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking SkyLightLevel: {0} vs {1}", skyLightLevel, this.level.toString());
		return this.level.equals(skyLightLevel);
	}
	
}
