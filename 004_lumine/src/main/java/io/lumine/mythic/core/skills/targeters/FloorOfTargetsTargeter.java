package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

@MythicTargeter(
        author = "Rowan",
        name = "floorOfTargets",
        aliases = { "floorsOfTarget", "FOT" },
        description = "Targets the first non-passable block up to <tries> blocks below each target"
)
public class FloorOfTargetsTargeter extends ILocationSelector {
	
	/**
	 * Number of blocks to check below each target; default is 3.
	 */
	private final int tries;
	
	public FloorOfTargetsTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		// how many blocks down to search (default 3)
		this.tries = mlc.getInteger(new String[] { "tries", "t", "max", "m" }, 3);
	}
	
	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		// A set, so two targets over the same floor block give one location.
		Collection<AbstractLocation> targets = new HashSet<>();
		
		MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "@FOT start (tries={0})", tries);
		
		// Handle entity targets
		if (data.getEntityTargets() != null) {
			for (AbstractEntity ent : data.getEntityTargets()) {
				// The entity's Bukkit location is used, so the search starts from the block its
				// feet are in.
				AbstractLocation floor = findFloor(ent.getBukkitEntity().getLocation());
				if (floor != null) {
					AbstractLocation mutated = mutate(data, floor);
					targets.add(mutated);
					MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK,
	                        "@FOT entity '{0}' \u2192 {1}", ent.getName(), mutated);
				}
			}
		}
		
		// Handle existing location targets
		if (data.getLocationTargets() != null) {
			for (AbstractLocation loc : data.getLocationTargets()) {
				Location bLoc = BukkitAdapter.adapt(loc);
				AbstractLocation floor = findFloor(bLoc);
				if (floor != null) {
					AbstractLocation mutated = mutate(data, floor);
					targets.add(mutated);
					MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK,
	                        "@FOT location {0} \u2192 {1}", bLoc, mutated);
				}
			}
		}
		
		return targets;
	}
	
	/**
	 * Scans from start.getY() - 1 down to (start.getY() - tries).
	 * Returns the location of the first block that is NOT passable, centered on x and z,
	 * or null if there is none.
	 */
	private AbstractLocation findFloor(Location start) {
		World world = start.getWorld();
		int x = start.getBlockX();
		int y = start.getBlockY();
		int z = start.getBlockZ();
		
		// Check exactly 'tries' blocks below
		for (int i = 1; i <= tries; i++) {
			Block block = world.getBlockAt(x, y - i, z);
			if (!block.isPassable()) {
				// center horizontally on the block
				Location onTop = block.getLocation().add(0.5, 0.0, 0.5);
				return BukkitAdapter.adapt(onTop);
			}
		}
		
		// Fallback when no non-passable block was found
		return null;
	}
}
