/*
 * Adapts a plugin Pathfinder into a server PathfinderGoal, so it can be used wherever such a goal
 * is expected. Each server callback forwards to the matching Pathfinder method, and any Exception
 * or Error from the goal is printed rather than thrown.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai;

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

	/**
	 * Maps the goal type to the flag set passed to a(EnumSet): MOVE sets Type.a, MOVE_LOOK sets
	 * Type.a and Type.b, and TARGET sets Type.d. Any other type sets no flags.
	 */
	public CustomAIAdapter(Pathfinder goal) {
		this.goal = goal;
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

	/**
	 * A failing shouldStart is printed and reported as false instead of propagating. start, tick
	 * and end follow the same pattern but return nothing.
	 */
	public boolean b() {
		try {
			return goal.shouldStart();
		}catch (Exception | Error e) {
			e.printStackTrace();
			return false;
		}
	}

	public void d() {
		try {
			goal.start();
		}catch (Exception | Error e) {
		 	e.printStackTrace();
		}
	}

	public void a() {
		try {
		goal.tick();
		}catch (Exception | Error e) {
		 	e.printStackTrace();
		}
	}

	/**
	 * If the check fails, this returns false and the goal stops.
	 */
	public boolean c() {
		try {
		return !goal.shouldEnd();
		}catch (Exception | Error e) {
		 	e.printStackTrace();
		}
		return false;
	}

	public void e() {
		try {
		goal.end();
		}catch (Exception | Error e) {
		 	e.printStackTrace();
		}
	}

	/**
	 * Both flags are read from the goal on every call rather than cached.
	 */
	public boolean V_() {
		return goal.requiresUpdateEveryTick();
	}

	public boolean U_() {
		return goal.isInterruptable();
	}

}
