/*
 * Passes when the world at the given location is in its dawn window, read from the world's time of
 * day in ticks.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Corvain", name = "dawn", aliases = {}, description = "If the time is dawn, from 23000 to 23999 in-game time")
public class DawnCondition extends SkillCondition implements ILocationCondition {

	public DawnCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractLocation l) {
		long time = BukkitAdapter.adapt(l.getWorld()).getTime();

		// The upper bound of 24000 is one full day, so the window is the last 1000 ticks, 23000 to
		// 23999; a time of 23500 passes and 0 does not.
		return time >= 23000 && time < 24000;
	}
}
