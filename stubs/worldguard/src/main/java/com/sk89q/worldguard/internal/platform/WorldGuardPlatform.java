// Stand-in for WorldGuard's API: com.sk89q.worldguard.internal.platform.WorldGuardPlatform, the platform's services.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public interface WorldGuardPlatform {

	RegionContainer getRegionContainer();
}
