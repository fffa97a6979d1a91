package io.lumine.mythic.core.mobs.ai;

/**
 * A goal of a mob's AI written in Mythic: the server asks whether it should start, ticks it while
 * it runs and asks whether it should end.
 */
public interface PathfindingGoal extends PathfinderAdapter {

    boolean shouldStart();

    /**
     * start and end bracket the ticks of one run of the goal.
     */
    void start();

    void tick();

    boolean shouldEnd();

    void end();
}
