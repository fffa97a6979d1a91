/*
 * Adapts a Mythic Pathfinder to the server's PathfinderGoal so the server's goal handling drives
 * it. The constructor sets the goal's flag set from the Pathfinder's goal type, and each
 * overridden callback forwards to one Pathfinder method; the ones calling shouldStart, start,
 * tick, shouldEnd and end print and swallow any Exception or Error, so a failure in goal code does
 * not propagate to the caller.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai;

import io.lumine.mythic.core.mobs.ai.Pathfinder;
import io.lumine.mythic.core.mobs.ai.PathfinderAdapter;

import java.util.EnumSet;

import lombok.Getter;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

public class CustomAIAdapter extends PathfinderGoal implements PathfinderAdapter {
	@Getter
	private final Pathfinder goal;
	
	@Override
	public boolean isValid() {
		return this.goal.isValid();
	}
	
    public static PathfinderGoal create(Pathfinder goal) {
        return new CustomAIAdapter(goal);
    }

    public CustomAIAdapter(Pathfinder goal) {
        this.goal = goal;

        // MOVE sets Type.a, MOVE_LOOK sets Type.a and Type.b, TARGET sets Type.d; any other goal
        // type leaves the flags untouched.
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
        }
    }
	
	@Override
	public boolean b() {
		// A failing shouldStart counts as not starting.
		try {
			return this.goal.shouldStart();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public void d() {
		try {
			this.goal.start();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void a() {
		try {
			this.goal.tick();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean c() {
		try {
			// The server asks whether to continue, so shouldEnd is inverted. On failure the goal
			// stops.
			return !this.goal.shouldEnd();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public void e() {
		try {
			this.goal.end();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean V_() {
		return this.goal.requiresUpdateEveryTick();
	}
    
	@Override
    public boolean U_() {
    	return this.goal.isInterruptable();
    }
}
