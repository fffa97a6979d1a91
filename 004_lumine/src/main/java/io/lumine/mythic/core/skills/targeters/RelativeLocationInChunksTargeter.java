/*
 * For every location target of the skill, takes that target's block offset inside its own chunk
 * and emits the same offset in each chunk currently loaded in the origin's world, keeping the
 * target's block Y. The result therefore holds one location per target per loaded chunk. If the
 * origin's world cannot be adapted, the method logs at debug level and returns an empty list.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.World;

@MythicTargeter(
	author = "Ashijin",
	name = "relativeLocationInLoadedChunks",
	aliases = {"relLocationInLoadedChunks"},
	description = "Targets the same relative position as the target in every loaded chunk"
)

public class RelativeLocationInChunksTargeter extends ILocationSelector {

	public RelativeLocationInChunksTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}
	
	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		Collection<AbstractLocation> targets = Lists.newArrayList();

		AbstractLocation origin = data.getOrigin();
		World world = BukkitAdapter.adapt(origin.getWorld());

		if (world == null) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Origin world is null");
			return targets;
		}
		
		for (AbstractLocation originalLocation : data.getLocationTargets()) {
			// The shift by 4 floors toward negative infinity and the mask by 15 always yields 0 to
			// 15, so negative coordinates work; block x = −1 gives chunk −1 with offset 15.
			int originChunkX = originalLocation.getBlockX() >> 4;
			int originChunkZ = originalLocation.getBlockZ() >> 4;
			int relativeX = originalLocation.getBlockX() & 15;
			int relativeZ = originalLocation.getBlockZ() & 15;
			
			for (Chunk chunk : world.getLoadedChunks()) {
				// Calculate the new absolute coordinate in this chunk
				int chunkX = chunk.getX() << 4;
				int chunkZ = chunk.getZ() << 4;
				int targetX = chunkX + relativeX;
				int targetZ = chunkZ + relativeZ;

				// Chunks come from the origin's world, but each new location uses the target's own
				// world and its integer block Y, so any fractional part of the position is
				// dropped.
				AbstractLocation targetLocation = new AbstractLocation(originalLocation.getWorld(), targetX, originalLocation.getBlockY(), targetZ);
				targets.add(targetLocation);
			}
		}
			
		return targets;
	}
}
