package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Navigation whose paths may be computed asynchronously.
 */
public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
