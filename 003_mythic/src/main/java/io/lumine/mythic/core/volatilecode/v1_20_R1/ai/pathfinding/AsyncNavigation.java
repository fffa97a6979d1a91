package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Marker for the async navigations in this package.
 */
public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
