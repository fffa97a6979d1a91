/*
 * Pins AsyncPathNavigation's path type to PathEntity for implementing navigations.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
