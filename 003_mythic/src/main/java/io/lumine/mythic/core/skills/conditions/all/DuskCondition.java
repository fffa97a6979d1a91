/*
 * Passes when the world at the location is in its dusk window, judged by the world's time of day
 * in ticks.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Corvain", name = "dusk", aliases = {}, description = "If the time is dusk, from 12000 to 12999 in-game time.")
public class DuskCondition extends SkillCondition implements ILocationCondition {

	public DuskCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractLocation l) {
		long time = BukkitAdapter.adapt(l.getWorld()).getTime();

		// The window is the 1000 ticks from 12000 to 12999, directly after the day window ends;
		// 12500 passes and 13000 fails.
		return time >= 12000 && time < 13000;
	}
}
