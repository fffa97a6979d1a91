/*
 * Spawns a falling block of a configured material, either at a target location or at a target
 * entity's position. The constructor reads the material option, which defaults to DIRT. When that
 * value has no placeholders it is resolved once and cached in block. Otherwise block stays null
 * and castAtLocation resolves the type on every cast against the skill metadata. Entity casts pass
 * through castAtLocation.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;

@MythicMechanic(author = "Quillmaker", name = "summonFallingBlock", description = "Summons a falling block")
public class SummonFallingBlockMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

	private PlaceholderString blockType;
	/**
	 * Stays null when the type has placeholders or when a static type failed to resolve; in both
	 * cases each cast resolves it again.
	 */
	private AbstractBlock block = null;

	public SummonFallingBlockMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);

		// Spawning entities goes through the Bukkit world API, so this mechanic is limited to
		// synchronous execution.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.blockType = mlc.getPlaceholderString(new String[] { "types", "type", "t", "material", "mat", "m" },
				"DIRT");
		if (blockType.isStatic()) {
			this.block = resolveStaticBlock(mlc);
		}

	}

	/**
	 * Logs a config error and returns null for an unknown material, so each later cast retries it
	 * and returns INVALID_CONFIG.
	 */
	private AbstractBlock resolveStaticBlock(MythicLineConfig mlc) {
		AbstractBlock resolvedBlock = this.getPlugin().getBootstrap().getBlock(this.blockType.get());
		if (resolvedBlock instanceof AbstractBlock.InvalidBlock) {
			MythicLogger.errorMechanicConfig(this, mlc,
					"'" + this.blockType.get() + "' is not a valid block type.");
			return null;
		}
		return resolvedBlock;
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		AbstractBlock blockData = this.block;
		// No pre-resolved block: resolve the (possibly dynamic) type per cast
		if (blockData == null) {
			AbstractBlock resolvedBlock = this.getPlugin().getBootstrap().getBlock(this.blockType.get(data));
			if (resolvedBlock instanceof AbstractBlock.InvalidBlock) {
				MythicLogger.errorMechanicConfig(this, this.getConfig(),
						"'" + this.blockType.get(data) + "' is not a valid block type.");
				return SkillResult.INVALID_CONFIG;
			}
			blockData = resolvedBlock;

		}

		// Converts the location to a Bukkit Location so that its world's spawnFallingBlock can
		// take the block's data.
		Location location = BukkitAdapter.adapt(target);
		location.getWorld().spawnFallingBlock(location, blockData.getBlockData());

		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The falling block appears at the entity's current location.
		castAtLocation(data, target.getLocation());
		return SkillResult.SUCCESS;
	}
}
