/*
 * Gives a targeted raider a block to patrol toward. The constructor resolves a targeter from the
 * location option (aliases l, block, b). On each cast that targeter is evaluated against the skill
 * metadata to get a location, which is converted to a Bukkit location whose block is handed to the
 * raider. Non-raider targets are skipped and still return SUCCESS.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Raider;

@MythicMechanic(author = "Rowan Vale", 
		name = "setRaiderPatrolBlock",
		aliases = {"setRaiderBlock"},
		version = "5.1",
		description = "Sets the target raider to patrol the given location"
		)
public class SetRaiderPatrolBlockMechanic extends SkillMechanic implements ITargetedEntitySkill {
	
	// Resolved once from the config string; when no location option is given, the default string
	// is what reaches getTargeter.
	protected SkillTargeter targeter;

	public SetRaiderPatrolBlockMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		final String target = mlc.getString(new String[] { "location", "l", "block", "b"}, "");
		this.targeter = this.getManager().getTargeter(target);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (target.isLiving()) {
			final Entity entity = target.getBukkitEntity();
			if (entity instanceof Raider) {
				Raider raider = (Raider)entity;
				// Evaluated per cast, after the target is confirmed to be a raider, so the patrol
				// point follows the current caster and trigger rather than a fixed position.
				final AbstractLocation block = this.getManager().getLocationTarget(targeter, data);
				raider.setPatrolTarget(BukkitAdapter.adapt(block).getBlock());
			}
		}
		return SkillResult.SUCCESS;
	}
}
