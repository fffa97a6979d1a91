// Stand-in for WorldGuard's API: com.sk89q.worldguard.WorldGuard, the entry point that holds the platform.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

import io.lumine.stub.worldguard.StubWorldGuardPlatform;

public final class WorldGuard {

	private static final WorldGuard instance = new WorldGuard();

	private WorldGuard() {
	}

	public static WorldGuard getInstance() {
		return instance;
	}

	// An in-memory platform until one is set.
	private WorldGuardPlatform platform = new StubWorldGuardPlatform();

	public WorldGuardPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(WorldGuardPlatform platform) {
		this.platform = platform;
	}
}
