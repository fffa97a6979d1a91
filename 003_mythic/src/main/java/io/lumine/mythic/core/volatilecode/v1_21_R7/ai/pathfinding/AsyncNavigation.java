package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Mixes {@link AsyncPathNavigation} into the ground and flying navigations
 * that may hand out a placeholder path while the real one is computed off the
 * main thread. Their shared bookkeeping sits in {@link AsyncNavigationState}.
 */
public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
