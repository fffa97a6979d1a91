package io.lumine.mythic.core.mobs.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;

/**
 * An AI goal that is carried out by a goal of the server's own AI; the version module creates
 * that goal from this one.
 */
public abstract class WrappedPathfinder extends Pathfinder {

    public WrappedPathfinder(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    // The server's goal that the version's code creates does the work; the wrapper takes no part.
    @Override
    public boolean shouldStart() {
        // Never starts and always asks to end, so the wrapper itself runs no logic even if it is
        // polled like a normal goal.
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void tick() {
    }

    @Override
    public boolean shouldEnd() {
        return true;
    }

    @Override
    public void end() {
    }
}
