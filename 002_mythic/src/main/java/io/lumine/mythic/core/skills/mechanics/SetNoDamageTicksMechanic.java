/*
 * Sets an entity's damage-immunity ticks to a duration resolved on each cast, for any kind of
 * entity.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "Kestrel", name = "setNoDamageTicks", aliases = {"setimmunityticks"}, description = "Sets damage immunity ticks on the target entity")
public class SetNoDamageTicksMechanic extends SkillMechanic implements ITargetedEntitySkill {
	protected PlaceholderDuration ticks;

	public SetNoDamageTicksMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		// Accepts any of the four keys, and the default is 0 ticks.
		this.ticks = mlc.getPlaceholderDuration(new String[]{"ticks", "t", "duration", "d"}, DurationUnit.TICKS, "0");
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// There is no entity-type check and no thread-level restriction is set here, so every cast
		// reports SUCCESS.
		target.setNoDamageTicks(this.ticks.get(data, target).getTicks());
		return SkillResult.SUCCESS;
	}
}
