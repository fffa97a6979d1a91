// Stand-in for WorldGuard's API: com.sk89q.worldguard.protection.managers.RegionManager, the regions of one world, in memory.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class RegionManager {

	// Region ids are kept in lower case, as WorldGuard stores them.
	private final Map<String, ProtectedRegion> regions = new TreeMap<>();

	public RegionManager() {
	}

	public synchronized Map<String, ProtectedRegion> getRegions() {
		return Collections.unmodifiableMap(new TreeMap<>(regions));
	}

	public synchronized void addRegion(ProtectedRegion region) {
		regions.put(region.getId(), region);
	}

	@Nullable
	public synchronized ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase(Locale.ROOT));
	}

	@Nullable
	public synchronized ProtectedRegion removeRegion(String id) {
		return regions.remove(id.toLowerCase(Locale.ROOT));
	}
}
