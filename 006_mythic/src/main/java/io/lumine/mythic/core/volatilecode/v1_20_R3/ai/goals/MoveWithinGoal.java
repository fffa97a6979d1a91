/*
 * Builds a goal that picks a random reachable position toward the target and navigates there, but
 * only while the target's measured distance lies between a minimum and a maximum range. The outer
 * class squares both ranges once, so they can be compared with the value from the target's f(mob)
 * call. a() caches the target and the chosen position, canUse() rechecks the range only while
 * navigation is idle, and c() issues the move. stop() clears the cached target, so canUse() fails
 * until a() runs again.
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
		
		speedModifier = mlc.getDouble(new String[] {"speed", "s" }, 1.0);
		// The defaults are 10 and 32, stored squared as 100 and 1024.
		double minRange = mlc.getDouble(new String[] {"minrange", "minrange", "range", "r", "distance", "d" }, 10);
		double maxRange = mlc.getDouble(new String[] {"maxrange", "maxrange", "maxr"}, 32);
		minRangeSq = minRange * minRange;
		maxRangeSq = maxRange * maxRange;
		
	}

    @Override
    public boolean isValid() {
    	return this.entity.isCreature();
    }

	@Override
	public Goal create() {
		return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
	}

	public class MoveWithinDistanceOfTargetGoal extends Goal 
	{
	   private final PathfinderMob mob;
	   @Nullable
	   private LivingEntity target;
	   private double wantedX;
	   private double wantedY;
	   private double wantedZ;

	   public MoveWithinDistanceOfTargetGoal(PathfinderMob entity) 
	   {
	      this.mob = entity;
	      this.setFlags(EnumSet.of(Flag.MOVE));
	   }

	   public boolean a() 
	   {
	      this.target = this.mob.q();
	      if (this.target == null) 
	      {
	         return false;
	      } 
	      else 
	      {
	    	  double distance = this.target.f(this.mob);
	    	  // Outside this window the goal does not start: with the defaults, a value of 400
	    	  // passes, while 50 or 2000 fail.
	    	  if(distance < minRangeSq || distance > maxRangeSq)
	    	  {
	    		  return false;
	    	  }
	    	  
	    	  Vec3 moveTo = DefaultRandomPos.getPosTowards(this.mob, 16, 7, this.target.dk(), 1.5707963705062866D);
		      // With no candidate position the goal does not start, and the wanted coordinates
		      // from a previous run are left as they were.
		      if (moveTo == null) 
		      {
		         return false;
		      } 
		      else {
		         this.wantedX = moveTo.c;
		         this.wantedY = moveTo.d;
		         this.wantedZ = moveTo.e;
		         return true;
		      }
	      }
	   }

	   public boolean canUse() 
	   {
	      // The goal continues only while no path is in progress, a target is cached and its bx()
	      // is true, and it then applies the same range window as a().
	      if (!this.mob.getNavigation().isInProgress() && this.target != null && this.target.bx()) 
	      {
	    	  double distance = this.target.f(this.mob);
	    	  if(distance < minRangeSq || distance > maxRangeSq)
	    	  {
	    		  return false;
	    	  }
	    	  
	    	  return true;
	      } else {
	         return false;
	      }
	   }

	   public void stop() 
	   {
	      this.target = null;
	   }

	   public void c() 
	   {
	      // Sends the navigator to the position chosen in a(), reading speedModifier from the
	      // outer goal at each call.
	      this.mob.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, speedModifier);
	   }
	}
}
