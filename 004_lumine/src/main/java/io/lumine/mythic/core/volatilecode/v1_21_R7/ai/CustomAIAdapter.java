/*
 * Runs a Mythic Pathfinder as a server PathfinderGoal. The constructor registers control flags
 * from the goal type, and each lifecycle method (start check, start, tick, continue check, stop)
 * forwards to the Pathfinder. Each forwarded lifecycle call catches both Exception and Error and
 * prints the stack trace, so a failing custom goal does not throw into the server's goal loop, and
 * a failing check answers false.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai;

import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import java.util.EnumSet;

import lombok.Getter;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@Getter
public class CustomAIAdapter extends PathfinderGoal implements PathfinderAdapter{

	private final Pathfinder goal;

	public static PathfinderGoal create(Pathfinder goal) {
		return new CustomAIAdapter(goal);
	}

	public CustomAIAdapter(Pathfinder goal) {
		this.goal = goal;
		// Goal types other than MOVE, MOVE_LOOK and TARGET register no control flags.
		switch (goal.getGoalType()) {
        case MOVE:
            this.a(EnumSet.of(PathfinderGoal.Type.a));
            break;
        case MOVE_LOOK:
        	this.a(EnumSet.of(PathfinderGoal.Type.a, PathfinderGoal.Type.b));
            break;
        case TARGET:
        	this.a(EnumSet.of(PathfinderGoal.Type.d));
            break;
        default:
            break;
		}
	}

	@Override
	public boolean isValid() {
		return goal.isValid();
	}

	// Whether the goal should start
	public boolean b() {
		try {
			return goal.shouldStart();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		return false;
	}

	// Start
	public void d() {
		try {
			goal.start();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	
	// Tick
	public void a() {
		try {
			goal.tick();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	
	// Whether the goal should keep running
	public boolean c() {
		try {
			// Negated because the server asks whether to continue, while the Pathfinder answers
			// whether to end.
			return !goal.shouldEnd();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		// A failing shouldEnd counts as end, so the goal stops.
		return false;
	}

	// Stop
	public void e() {
		try {
			goal.end();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * This call and W_ forward without a try block, so an exception from the Pathfinder here
	 * propagates.
	 */
	public boolean X_() {
		return goal.requiresUpdateEveryTick();
	}

	public boolean W_() {
		return goal.isInterruptable();
	}
}
