/*
 * Tests the light emitted by blocks at a location against a configured integer range, parsed once
 * at construction from the level or l option.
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
 * Checks the block light level at the target location
 */

@MythicCondition(author="Verdant", name="lightLevelfromblocks", aliases= {"blocklightlevel"}, description="Tests the light level at the target location")
public class LightLevelBlockCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name="level", aliases= {"l"}, description="The level range to match")
	private final RangedInt level;

	public LightLevelBlockCondition(String line, MythicLineConfig mlc) {
		super(line);

		// With the default "0", only spots that receive no block light pass; RangedInt parse
		// errors are not caught here and surface while the condition is built.
		String levelString = mlc.getString(new String[] {"level", "l"}, "0", conditionVar);
		this.level = new RangedInt(levelString);
	}

	@Override
	public boolean check(AbstractLocation l) {
		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking LightLevel: {0} vs {1}", l.getWorld().getLightLevelFromBlocks(l),this.level.toString());
		byte lightLevel = l.getWorld().getLightLevelFromBlocks(l);
		// The match goes through RangedInt.equals with the measured byte, so the range RangedInt
		// parsed decides whether the level is accepted.
		return this.level.equals(lightLevel);
	}
}
