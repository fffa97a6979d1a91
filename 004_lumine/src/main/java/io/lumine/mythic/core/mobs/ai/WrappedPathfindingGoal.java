package io.lumine.mythic.core.mobs.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;

/**
 * Base of the AI goals of the version modules that wrap a server goal (melee attack, move to a
 * location, flee a faction, ...).
 */
public abstract class WrappedPathfindingGoal extends WrappedPathfinder {

    /**
     * Adds nothing; passing the line up is what parses dataVar1 and dataVar2.
     */
    public WrappedPathfindingGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }
}
