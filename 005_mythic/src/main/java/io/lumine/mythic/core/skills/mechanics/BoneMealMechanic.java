/*
 * Applies bone meal to the block at a targeted location or at an entity's location, using the
 * block face read once from config in the constructor.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.block.BlockFace;

@MythicMechanic(author = "Sam", name = "bonemeal", aliases = {}, description = "Applies bonemeal to the targeted location")
public class BoneMealMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill  {
	// Face passed to applyBoneMeal; set only in the constructor and falls back to UP.
	BlockFace blockFace;
	

	public BoneMealMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);

		try {
			// Takes the first of the keys blockface, bf, face or f, defaulting to "UP", and
			// upper-cases it so "north" becomes NORTH; an unknown name throws
			// IllegalArgumentException.
			this.blockFace = BlockFace.valueOf(mlc.getString(new String[] {"blockface", "bf", "face", "f"}, "UP").toUpperCase());
		} catch(IllegalArgumentException ex) {
			this.blockFace = BlockFace.UP;
		}
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Entity targets reuse the location path, so the block at the entity's location is used.
		return castAtLocation(data, target.getLocation());
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		// An AIR block ends the cast as CONDITION_FAILED before any bone meal is applied.
		if (io.lumine.mythic.bukkit.BukkitAdapter.adapt(target).getBlock().getType() == org.bukkit.Material.AIR) {
			return SkillResult.CONDITION_FAILED;
		}

		// The return value of applyBoneMeal is not checked, so SUCCESS follows any non-AIR block.
		io.lumine.mythic.bukkit.BukkitAdapter.adapt(target).getBlock().applyBoneMeal(this.blockFace);
        return SkillResult.SUCCESS;
	}

}
