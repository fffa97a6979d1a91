/*
 * Registers a targeter named Console, alias None, that adds no logic of its own; everything it
 * does comes from SkillTargeter's constructor and inherited behaviour.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

@MythicTargeter(author="Corvane", name="Console", description = "Targets nothing", aliases={"None"})
public class ConsoleTargeter extends SkillTargeter {
	
	public ConsoleTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}
}
