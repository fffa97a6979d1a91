/*
 * Wraps a Pathfinder so the server's goal selector can run it as a goal. The constructor turns the
 * goal type into control flags, and each lifecycle callback forwards to the matching Pathfinder
 * method. The start check, start, tick, continue check and end each catch any Exception or Error,
 * print its stack trace and, for the boolean checks, return false. Because of this, a failing goal
 * never throws to its caller. The validity, update-every-tick and interruptable queries are passed
 * through without a guard.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai;

import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import java.util.EnumSet;

import lombok.Getter;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

public class CustomAIAdapter extends PathfinderGoal implements PathfinderAdapter {
	@Getter
	private final Pathfinder goal;

	public static PathfinderGoal create(Pathfinder goal) {
		return new CustomAIAdapter(goal);
	}

	public CustomAIAdapter(Pathfinder goal) {
		this.goal = goal;
		// Each listed goal type registers its own set of flag constants. Any other goal type falls
		// to default and leaves the flags untouched.
		switch (goal.getGoalType()) {
		case MOVE:
			this.a(EnumSet.of(Type.a));
			break;
		case MOVE_LOOK:
			this.a(EnumSet.of(Type.a, Type.b));
			break;
		case TARGET:
			this.a(EnumSet.of(Type.d));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isValid() {
		return goal.isValid();
	}

	@Override
	public boolean b() {
		// A throw here returns false, so the goal is simply not started.
		try {
			return goal.shouldStart();
		} catch (Exception | Error e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void d() {
		try {
			goal.start();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void a() {
		try {
			goal.tick();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean c() {

		try {
			// The result is the negation of shouldEnd. A throw gives false, the same result as
			// shouldEnd returning true.
			return !goal.shouldEnd();
		} catch (Exception | Error e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void e() {
		try {
			goal.end();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean W_() {
		// These two queries are not wrapped, so an exception from the Pathfinder reaches the goal
		// selector.
		return goal.requiresUpdateEveryTick();
	}

	@Override
	public boolean V_() {
		return goal.isInterruptable();
	}

}
