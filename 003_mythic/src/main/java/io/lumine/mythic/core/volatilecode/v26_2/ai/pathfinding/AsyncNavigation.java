/*
 * Binds the API's AsyncPathNavigation to the game's Path type.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.Path;

public interface AsyncNavigation extends AsyncPathNavigation<Path> {}
