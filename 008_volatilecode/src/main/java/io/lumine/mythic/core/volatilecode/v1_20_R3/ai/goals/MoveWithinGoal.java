/*
 * Provides a moveWithinDistanceOfTarget goal that moves a creature toward its target while the
 * target is inside a configured distance band. MoveWithinDistanceOfTargetGoal picks a destination
 * in a() from the q() target and DefaultRandomPos.getPosTowards. canUse() holds while N().isDone()
 * is false and the target still falls in the band, and c() issues the move. The ranges are squared
 * once in the constructor so they can be compared against f() values.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = "moveWithin", description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
	private double speedModifier;
	private double minRangeSq;
	private double maxRangeSq;
	
	public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		
		this.speedModifier = mlc.getDouble(new String[] {"speed", "s"}, 1D);
		double minRange = mlc.getDouble(new String[] {"minrange", "minrange", "range", "r", "distance","d"}, 10D);
		double maxRange = mlc.getDouble(new String[] {"maxrange", "maxrange", "maxr"}, 32D);
		
		// The defaults 10 and 32 give bounds of 100 and 1024. An f() value of 50 falls below the
		// band and 2000 falls above it; both limits are inclusive.
		this.minRangeSq = (minRange*minRange);
		this.maxRangeSq = (maxRange*maxRange);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new MoveWithinDistanceOfTargetGoal( PathfinderHolder.getNMSEntity(entity) );
	}
	
	public class MoveWithinDistanceOfTargetGoal extends Goal {
	    
		private final PathfinderMob mob;
		@Nullable
		private LivingEntity target;
		private double wantedX;
		private double wantedY;
		private double wantedZ;
		

	    public MoveWithinDistanceOfTargetGoal(PathfinderMob mob) {
	        this.mob = mob;
	        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
	    }

	    /**
	     * Caches q() as target and returns false if there is none, if its f(mob) value lies
	     * outside [minRangeSq, maxRangeSq], or if getPosTowards yields no position. Otherwise it
	     * stores the position's c, d and e values as the wanted coordinates that c() uses.
	     */
	    public boolean a() {
	        this.target = this.mob.q();
	        if (this.target == null) {
	            return false;
	        } else {
	        	
	        	double distance = target.f(mob);
	        	if (distance < minRangeSq || distance > maxRangeSq) {
	        		return false;
	        	}
	        	
	            Vec3 moveTo = DefaultRandomPos.getPosTowards(this.mob, 16, 7, this.target.dk(), 1.5707963705062866D);
	            
	            if (moveTo == null) {
	                return false;
	            } else {
	                this.wantedX = moveTo.c;
	                this.wantedY = moveTo.d;
	                this.wantedZ = moveTo.e;
	                return true;
	            }
	        }
	    }

	    /**
	     * Relies on the target cached by a(). It returns false once N().isDone() is true, once
	     * stop() has cleared the target, when bx() is false, or when the target has left the band.
	     */
	    public boolean canUse() {
	        if (this.mob.N().isDone()) {
	            return false;
	        } else if (this.target != null && this.target.bx()) {
	        	double distance = target.f(mob);
	        	if (distance < minRangeSq || distance > maxRangeSq) {
	        		return false;
	        	}
	            
	           return true; 
	        } else {
	            return false;
	        }
	    }

	    /**
	     * Clearing target makes canUse() return false until a() caches a new one.
	     */
	    public void stop() {
	        this.target = null;
	    }

	    /**
	     * Passes the coordinates chosen in a() and the configured speedModifier to N().moveTo.
	     */
	    public void c() {
	        this.mob.N().moveTo(this.wantedX, this.wantedY, this.wantedZ, speedModifier);
	    }
		
	}

}
