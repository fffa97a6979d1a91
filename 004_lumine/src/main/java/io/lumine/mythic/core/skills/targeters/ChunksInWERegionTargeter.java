/*
 * Lists one location per chunk column that a WorldGuard region overlaps, placed at the chunk's
 * lowest X and Z corner at Y 0. getLocations needs WorldGuard compatibility and looks the region
 * up in the caster's world by its lower-cased name. It converts the region's minimum and maximum
 * block points to chunk coordinates and emits every chunk in that rectangle. The locations are not
 * passed through mutate. An empty list comes back when WorldGuard support or the region is absent.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.WorldGuardSupport;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.World;

/**
 * This will target the 0, 0 chunk position of the chunk in a region.
 */
@MythicTargeter(author = "Corvane", name = "chunksInWERegion", aliases = "chunksInWGRegion", description = "Targets the 0,0 chunk corners in a region")
public class ChunksInWERegionTargeter extends ILocationSelector {
	protected PlaceholderString region;

	public ChunksInWERegionTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		
		region = mlc.getPlaceholderString(new String[] {"region", "r"}, null);
		if (region==null) {
			// The constructor only logs when no region is configured; it does not throw.
			MythicLogger.errorTargeterConfig(this, mlc, "Region name must be set.");
			return;
		}
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		
		Collection<AbstractLocation> targets = Lists.newArrayList();
		
		// Check for WG
		Optional<WorldGuardSupport> maybeWG = getPlugin().getCompatibility().getWorldGuard();
		if (maybeWG.isEmpty()) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "WorldGuard compatibility unavailable");
			return targets;
		}
		WorldGuardPlatform wg = WorldGuard.getInstance().getPlatform();
		
		// Get caster's world and its region manager
		AbstractWorld world = data.getCaster().getLocation().getWorld();
		World bukkitWorld = BukkitAdapter.adapt(world);
		com.sk89q.worldedit.world.World weWorld = com.sk89q.worldedit.bukkit.BukkitAdapter.adapt(bukkitWorld);
		RegionManager regionManager = wg.getRegionContainer().get(weWorld);

		// Get region
		String regionName = region.get(data).toLowerCase();
		ProtectedRegion region = regionManager.getRegions().get(regionName);
		
		if (region==null) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "WorldGuard region not found");
			return targets;
		}
	
	  	// Calculate Chunks in Region
      	BlockVector3 min = region.getMinimumPoint();
      	BlockVector3 max = region.getMaximumPoint();
 
      	// Arithmetic shift floors toward negative infinity, so block -1 falls in chunk -1 and
      	// block 17 in chunk 1, which keeps negative coordinates in the right chunk.
      	int minChunkX = min.getBlockX() >> 4;
      	int minChunkZ = min.getBlockZ() >> 4;
      	int maxChunkX = max.getBlockX() >> 4;
      	int maxChunkZ = max.getBlockZ() >> 4;

      	// Both bounds are inclusive: a region from x -5 to 20 covers chunk columns -1, 0 and 1.
      	for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
      		for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
      			int baseX = chunkX << 4; // Same as multiplying by 16
      			int baseZ = chunkZ << 4;
      			// Chunk base coordinate at (baseX, 0, baseZ)
      			AbstractLocation chunkBaseLocation = new AbstractLocation(world, baseX, 0, baseZ);
      			targets.add(chunkBaseLocation);
      		}
      	}
		
		return targets;
	}

}
