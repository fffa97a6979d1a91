/*
 * Passes when the world's current moon phase, derived from its full time, is in a comma-separated
 * set of phase numbers read from the phases, phase or p option.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.HashSet;
import java.util.Set;

@MythicCondition(author="Verdant", name="lunarPhase", aliases= {}, description="Checks the target world's lunar phase")
public class LunarPhaseCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name="phases", aliases= {"phase", "p"}, description="A list of lunar phases")
	private final Set<Integer> phases;

	public LunarPhaseCondition(String line, MythicLineConfig mlc) {
		super(line);
		this.phases = new HashSet<>();

		String phase = mlc.getString(new String[] {"phases", "phase", "p"}, "0", conditionVar);
		// Each entry must be a bare integer, because Integer.valueOf throws on text or surrounding
		// spaces such as " 2".
		for (String s : phase.split(",")) {
			this.phases.add(Integer.valueOf(s));
		}
	}

	@Override
	public boolean check(AbstractLocation l) {
		// A day is 24000 ticks and phases cycle every 8 days; for example, a full time of 50000
		// gives 50000/24000 = 2, then 2 % 8 = 2.
		int phase = (int) (l.getWorld().getFullTime() / 24000 % 8);
		return this.phases.contains(phase);
	}
}
