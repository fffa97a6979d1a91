package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

/** Common type of this module's async navigations. */
public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
