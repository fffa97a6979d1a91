package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.targeters.ISkillTargeter;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;

import java.util.Optional;

/**
 * A targeter name that no built-in targeter has: other plugins are asked for it through a
 * {@link MythicTargeterLoadEvent}, and the targeter they register is used in its place.
 */
public class CustomTargeter extends SkillTargeter {

	private final String targeterName;
	/**
	 * Stays empty when no plugin supplies a targeter, so callers must check before use.
	 */
	private Optional<SkillTargeter> targeter = Optional.empty();

	public CustomTargeter(SkillExecutor manager, String name, MythicLineConfig mlc) {
		super(manager, mlc);
		this.targeterName = name;

		// Fired while the line loads, so only listeners registered before then can supply the
		// targeter.
		final MythicTargeterLoadEvent event = new MythicTargeterLoadEvent(this, name, mlc);
		Events.call(event);
		final Optional<ISkillTargeter> registered = event.getTargeter();
		// A supplied targeter that is not a SkillTargeter is treated as missing and logged.
		if (registered.isPresent() && registered.get() instanceof SkillTargeter skillTargeter) {
			this.targeter = Optional.of(skillTargeter);
		} else {
			MythicLogger.errorTargeterConfig(this, mlc, "The targeter '" + name + "' does not exist");
		}
	}

	public String getTargeterName() {
		return this.targeterName;
	}

	public Optional<SkillTargeter> getTargeter() {
		return this.targeter;
	}
}
