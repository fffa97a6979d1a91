/*
 * Changes the casting mob's level by one arithmetic step chosen at load time. The constructor
 * parses the action and the amount once. Each cast resolves the amount against the skill metadata,
 * reads the mob's current level and writes the result back. Runs on the main thread only, and only
 * when the caster is an ActiveMob.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Corvan", name = "setlevel", aliases = { "modifylevel" }, description = "Modifies the casting mob's level")
public class SetLevelMechanic extends SkillMechanic implements INoTargetSkill {
	
	// The five ways the resolved amount is combined with the current level. The action option must
	// match a constant name once upper-cased.
	protected enum SetLevelAction {
		SET, ADD, SUBTRACT, MULTIPLY, DIVIDE
	}
	
	// How we ought to modify the existing level
	protected SetLevelAction action;
	
	protected PlaceholderDouble level;

	public SetLevelMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.action = SetLevelAction.SET;
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		
		// Parsed case-insensitively. A value that matches no constant throws, the exception is
		// swallowed, and the SET assigned above stays in effect with no log message.
		String strAction = mlc.getString(new String[]{"action", "a"}, "SET");
		try {
			this.action = SetLevelAction.valueOf(strAction.toUpperCase());
		} catch (Exception ignored) {}
		
		// Kept as a placeholder so the amount can differ per cast; the default is 1.
		this.level = PlaceholderDouble.of(mlc.getString(new String[]{"level", "l"}, "1"));
	}
	
	@Override
	public SkillResult cast(SkillMetadata data) {
		if (!(data.getCaster() instanceof ActiveMob)) return SkillResult.INVALID_TARGET;
		
		final ActiveMob am = (ActiveMob) data.getCaster();
		// With current level 5 and amount 2: SET gives 2, ADD 7, SUBTRACT 3, MULTIPLY 10, DIVIDE
		// 2.5.
		double level = this.level.get(data);
		
		if (this.action == SetLevelAction.SET) {
			am.setLevel(level);
		}
		else if (this.action == SetLevelAction.ADD) {
			am.setLevel(am.getLevel() + level);
		}
		else if (this.action == SetLevelAction.SUBTRACT) {
			am.setLevel(am.getLevel() - level);
		}
		else if (this.action == SetLevelAction.MULTIPLY) {
			am.setLevel(am.getLevel() * level);
		}
		else if (this.action == SetLevelAction.DIVIDE) {
			am.setLevel(am.getLevel() / level);
		}
		
		return SkillResult.SUCCESS;
	}

}
