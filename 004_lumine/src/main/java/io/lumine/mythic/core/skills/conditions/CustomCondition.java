package io.lumine.mythic.core.skills.conditions;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.Optional;

/**
 * A condition name that no built-in condition has: other plugins are asked for it through a
 * {@link MythicConditionLoadEvent}, and the checks go to the condition they register.
 */
public class CustomCondition extends SkillCondition {

	private final String conditionName;
	private Optional<ISkillCondition> condition = Optional.empty();

	public CustomCondition(String name, String line, MythicLineConfig mlc) {
		super(line);
		this.conditionName = name;

		// The event is fired once, when the condition is loaded; every later check uses whatever
		// it returned.
		final MythicConditionLoadEvent event = new MythicConditionLoadEvent(this, name, mlc);
		Events.call(event);
		this.condition = event.getCondition();

		// With nothing registered, an error is logged but the object is still built.
		if (this.condition.isEmpty()) {
			MythicLogger.errorConditionConfig(this, mlc, "The condition '" + name + "' does not exist");
		}
	}

	public String getConditionName() {
		return this.conditionName;
	}

	public Optional<ISkillCondition> getCondition() {
		return this.condition;
	}

	@Override
	protected ISkillCondition getDispatchTarget() {
		// Without a registered condition, checks are dispatched to this object itself.
		return this.condition.isPresent() ? this.condition.get() : this;
	}
}
