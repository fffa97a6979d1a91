/*
 * Location condition that passes when the location's block Y coordinate is at or under a
 * configured height.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Quill", name = "heightBelow", aliases = {}, description = "Checks if the target's Y location is below a given value")
public class HeightBelowCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name = "height", aliases = "h", description = "The height they must be below")
	private final int data;
	
	public HeightBelowCondition(String line, MythicLineConfig mlc) {
		super(line);
		// The fallback is parsed before the lookup, so conditionVar must be integer text even when
		// a height key is given.
		this.data = mlc.getInteger(new String[] {"height", "h"}, Integer.valueOf(conditionVar));
	}

	@Override
	public boolean check(AbstractLocation l) {
		// The comparison is inclusive, so with height 64 a block at Y 64 passes while Y 65 fails.
		return l.getBlockY() <= data;
	}

}
