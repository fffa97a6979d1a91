/*
 * Marks or unmarks a targeted raider as a patrol leader using a boolean read once from bool, b,
 * leader or l, defaulting to true. Like the other raider mechanics here, it only acts on living
 * Raider entities and returns SUCCESS whether or not the target qualified.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Raider;

@MythicMechanic(author = "Rowan Vale", 
		name = "setRaiderPatrolLeader",
		aliases = {"setRaiderLeader"},
		version = "5.1",
		description = "Sets the target raider to patrol the given location"
		)
public class SetRaiderPatrolLeaderMechanic extends SkillMechanic implements ITargetedEntitySkill {

	protected boolean bool;

	public SetRaiderPatrolLeaderMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.bool = mlc.getBoolean(new String[] { "bool", "b", "leader", "l" }, true);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (target.isLiving()) {
			final Entity entity = target.getBukkitEntity();
			if (entity instanceof Raider) {
				Raider raider = (Raider)entity;
				// True makes the raider a patrol leader, false clears that status; the value is
				// the same for every target of this line.
				raider.setPatrolLeader(bool);
			}
		}
		return SkillResult.SUCCESS;
	}
}
