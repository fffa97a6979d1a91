/*
 * Adapts a Mythic Pathfinder to an NMS PathfinderGoal so the entity's goal selector can run it.
 * Each overridden goal method forwards to the matching Pathfinder method; start, tick and end
 * print and swallow any Exception or Error, while the two boolean checks turn a failure into
 * false, so the goal neither starts nor continues.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai;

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
		// Goal types with no case here register no flags through this.a.
		switch (goal.getGoalType()) {
			case MOVE -> this.a(EnumSet.of(Type.a));
			case MOVE_LOOK -> this.a(EnumSet.of(Type.a, Type.b));
			case TARGET -> this.a(EnumSet.of(Type.d));
		}
	}

	@Override
	public boolean isValid() {
		return goal.isValid();
	}

	@Override
	public boolean b() {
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
		// Inverts shouldEnd. If it throws, false is returned, the same result as shouldEnd
		// returning true.
		try {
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
	public boolean X_() {
		return goal.requiresUpdateEveryTick();
	}

	@Override
	public boolean W_() {
		return goal.isInterruptable();
	}
}
