/*
 * Defines a pathing goal that keeps a creature moving toward its current target only while the
 * target stays inside a distance band. The constructor squares the configured minimum and maximum
 * range once. The inner goal captures the target in b() and re-checks in c() that it is the same
 * object and still in range. It paths to the target on start and on every tenth call of a(), and
 * clears it in e().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
		name="moveWithinDistanceOfTarget",
		aliases="moveWithin",
		description="Moves towards the target to be within a certain range" 
)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;
	private double minRangeSq;
	private double maxRangeSq;

	public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speedModifier = mlc.getDouble(new String[]{"speed","s"}, 1.0D);
		// The minimum also accepts range, r, distance and d and defaults to 10, while the maximum
		// defaults to 32. The stored squares, 100 and 1024, are what inRange compares against.
		double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10D);
		double maxRange = mlc.getDouble(new String[] {"maxrange", "maxrange", "maxr"}, 32D);
		minRangeSq = minRange*minRange;
		maxRangeSq = maxRange*maxRange;
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}
	
	@Override
	public PathfinderGoal create() {
		return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
	}
	
	public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
	    private final EntityCreature mob;
	    @Nullable
	    private EntityLiving target;
	    private int repathDelay;
	    
	    public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
	        this.mob = mob;
	        this.a(EnumSet.of(PathfinderGoal.Type.a));
	    }

		@Override
	    public boolean b() {
	        this.target = this.mob.O_();
	        return this.inRange();
	    }

		@Override
	    public boolean c() {
	        // Uses reference comparison, so if O_() now returns a different entity, the goal stops
	        // even when that entity would be in range.
	        return this.target == this.mob.O_() && this.inRange();
	    }

		@Override
	    public void e() {
	        this.target = null;
	        this.mob.P().m();
	    }

	    @Override
	    public void d() {
	        // Starting the delay at 10 means a() re-issues the path on its tenth call.
	        this.repathDelay = 10;
	        this.mob.P().a(this.target, MoveWithinGoal.this.speedModifier);
	    }

	    @Override
	    public boolean V_() {
	        return true;
	    }
	    
	    @Override
	    public void a() {
	        // Pre-decrement: the delay reaches 0 on every tenth call, which re-paths and resets
	        // the cycle.
	        if (--this.repathDelay <= 0) {
	            this.repathDelay = 10;
	            this.mob.P().a(this.target, MoveWithinGoal.this.speedModifier);
	        }
	    }

	    private boolean inRange() {
	        // A null target or one failing bL() is never in range. Both bounds are inclusive, so a
	        // value exactly equal to minRangeSq or maxRangeSq passes.
	        if(this.target != null && target.bL()) {
	            double distSq = this.target.g(mob);
	            return distSq >= minRangeSq && distSq <= maxRangeSq;
	        } else {
	            return false;
	        }
	    }
	}
}
