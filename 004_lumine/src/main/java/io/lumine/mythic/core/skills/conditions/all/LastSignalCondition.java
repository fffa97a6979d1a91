/*
 * Compares the last signal recorded on a target mob against a configured regular expression,
 * compiled once in the constructor and reused on every check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.regex.Pattern;

@MythicCondition(author="Verdant", name="lastSignal", aliases= {}, description="Matches the last signal received by the target mob")
public class LastSignalCondition extends SkillCondition implements IEntityCondition {

	@MythicField(name="signal", aliases= {"s"}, description="The signal to match")
	private final String signal;

	private final Pattern pattern;

	public LastSignalCondition(String line, MythicLineConfig mlc) {
		super(line);

		// The literal "null" is the default, so an absent option and an explicit null in any
		// letter case both leave signal unset.
		String signal = mlc.getString(new String[] {"signal", "s"}, "null", conditionVar);
		this.signal = signal.equalsIgnoreCase("null") ? null : signal;

		this.pattern = this.signal != null ? Pattern.compile(this.signal) : null;
	}

	@Override
	public boolean check(AbstractEntity entity) {
		ActiveMob am = this.getPlugin().getMobManager().getMythicMobInstance(entity);
		if (am == null) return false;
		String lastSignal = am.getLastSignal();
		// With no signal configured, the condition passes only for mobs that have not yet received
		// any signal.
		if (lastSignal == null) return this.signal == null;

		if (this.pattern == null) return false;
		// matches() requires the whole signal to fit the pattern, so "attack.*" accepts "attack1"
		// but not "preattack".
		return this.pattern.matcher(lastSignal).matches();
	}
}
