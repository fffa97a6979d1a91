package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Common type of the async navigations, giving access to pending path futures.
 */
public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
