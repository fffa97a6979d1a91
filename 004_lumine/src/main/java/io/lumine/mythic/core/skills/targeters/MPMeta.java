package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;

/**
 * Keeps the targets (entities and locations) the skill was given by the skill that ran it
 * (@ParentMeta): it finds nothing itself, so the inherited targets stay as they are.
 */
public class MPMeta extends SkillTargeter {

	/**
	 * Adds nothing to the base targeter; the inherited targets are kept as given.
	 */
	public MPMeta(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}
}
