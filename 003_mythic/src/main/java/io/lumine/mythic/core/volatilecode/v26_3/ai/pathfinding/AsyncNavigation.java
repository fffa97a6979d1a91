/*
 * Binds the Mythic async navigation API to the server's Path type.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.Path;

public interface AsyncNavigation extends AsyncPathNavigation<Path> {
}
