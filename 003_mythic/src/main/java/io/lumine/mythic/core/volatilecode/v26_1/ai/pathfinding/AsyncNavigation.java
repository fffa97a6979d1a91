package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import io.lumine.mythic.api.volatilecode.AsyncPathNavigation;

import net.minecraft.world.level.pathfinder.Path;

/** A vanilla navigator that computes its paths on a worker thread. */
public interface AsyncNavigation extends AsyncPathNavigation<Path> {
}
