package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

/**
 * Navigation whose path requests are computed off the main thread and handed
 * back through a future.
 */
public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
