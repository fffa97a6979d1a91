/*
 * Binds the generic async path navigation API to PathEntity paths.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.PathEntity;

public interface AsyncNavigation extends AsyncPathNavigation<PathEntity> {
}
