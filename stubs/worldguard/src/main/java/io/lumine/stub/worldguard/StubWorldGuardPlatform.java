// Stand-in for WorldGuard's API: the in-memory platform that WorldGuard.getInstance() holds until another is set.
package io.lumine.stub.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public class StubWorldGuardPlatform implements WorldGuardPlatform {

	private final RegionContainer regionContainer = new RegionContainer();

	@Override
	public RegionContainer getRegionContainer() {
		return regionContainer;
	}
}
