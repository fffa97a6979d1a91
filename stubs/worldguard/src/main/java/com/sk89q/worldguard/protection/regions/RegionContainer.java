// Stand-in for WorldGuard's API: com.sk89q.worldguard.protection.regions.RegionContainer, the region manager of each world.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class RegionContainer {

	// Keyed by world name; a world's manager is made the first time it is asked for.
	private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

	@Nullable
	public RegionManager get(World world) {
		if (world == null) {
			return null;
		}
		// Never null here; WorldGuard can return null.
		return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
	}
}
