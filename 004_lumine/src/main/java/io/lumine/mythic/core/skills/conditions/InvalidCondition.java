package io.lumine.mythic.core.skills.conditions;

import io.lumine.mythic.core.skills.SkillCondition;

/**
 * Stands for a condition line that could not be built; it is dropped from condition lists.
 */
public class InvalidCondition extends SkillCondition {

	/**
	 * Takes only the raw condition line and holds no other settings.
	 */
	public InvalidCondition(String line) {
		super(line);
	}
}
