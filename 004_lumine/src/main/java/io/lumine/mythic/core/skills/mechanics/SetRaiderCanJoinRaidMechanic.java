/*
 * Sets whether a targeted raider may join a raid, using one boolean read once from the mechanic
 * line under bool, b, can or c, defaulting to true. Targets that are not living or not raiders are
 * skipped silently, and the mechanic reports SUCCESS either way.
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
		name = "setRaiderCanJoinRaid",
		aliases = {"setCanJoinRaid"},
		version = "5.2",
		description = "Sets if the target raider can join a raid or not"
		)
public class SetRaiderCanJoinRaidMechanic extends SkillMechanic implements ITargetedEntitySkill {

	// Fixed at construction, so the same value applies to every cast of this line.
	protected boolean bool;

	public SetRaiderCanJoinRaidMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.bool = mlc.getBoolean(new String[] { "bool", "b", "can", "c" }, true);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Skipped targets still fall through to SUCCESS, so callers cannot tell an applied change
		// from an ignored target.
		if (target.isLiving()) {
			final Entity entity = target.getBukkitEntity();
			if (entity instanceof Raider) {
				Raider raider = (Raider)entity;
				raider.setCanJoinRaid(bool);
			}
		}
		return SkillResult.SUCCESS;
	}
}
