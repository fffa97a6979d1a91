/*
 * Provides a lookAtTarget goal that keeps a Mob facing its current target while the target stays
 * in range. LookAtTarget reads the target from q() in canUse() and holds it in lookAt while the
 * goal runs. Each tick() calls setLookAt on the result of I(), and stop() clears lookAt. The range
 * and the horizontal-only option come from the line config.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

@MythicAIGoal(name = "lookAtTarget", aliases = {}, description = "Look at the current target")
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speed;
	private double maxRange;
	private boolean onlyHorizontal;

	public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		
		this.speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9);
		this.maxRange = mlc.getFloat(new String[] {"maxrange", "range", "r"}, 32.0f);
		this.onlyHorizontal = mlc.getBoolean(new String[] {"onlyhorizontal", "horizontal", "h"}, false);
		
		// maxRange is kept squared and compared directly with f() results: the default 32 becomes
		// 1024.0, and 5 would become 25.0.
		maxRange = Math.pow(this.maxRange, 2);
	}
	
	@Override
	public boolean isValid() {
		return entity.isMob();
	}

	@Override
	public Goal create() {
		return new LookAtTarget( (Mob) ((CraftEntity) entity.getBukkitEntity()).getHandle());
	}

	public class LookAtTarget extends Goal {

		private final Mob mob;
		@Nullable
		protected Entity lookAt;
		
		public LookAtTarget( Mob mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.LOOK));
		}
	    
		/**
		 * The goal is accepted only when q() returns a target whose f(mob) value does not exceed
		 * maxRange; a value exactly equal to maxRange still passes. On success the target is
		 * cached in lookAt for tick().
		 */
		public boolean canUse() {
			LivingEntity target = mob.q();
			if (target == null) 
				return false;
			
			if (target.f(mob) > maxRange)
				return false;
			
			lookAt = target;
			return true;
		}	

	    public void start() {}

		/**
		 * Returns false whenever lookAt is unset, because stop() clears it.
		 */
		public boolean canContinueToUse() {
			if (lookAt == null || !lookAt.bx()) 
				return false;
			if (mob.f( this.lookAt ) > maxRange)
				return false;
			return true;
		}

		public void stop() {
			this.lookAt = null;
		}
		
	    public void tick() {
	        if (this.lookAt != null && this.lookAt.bx()) {
	        	// With onlyHorizontal set, the Y value comes from the mob's own dv() instead of
	        	// the target's, so only the other two coordinates follow the target.
	        	double eyeY = onlyHorizontal ? mob.dv() : lookAt.dv();
	            mob.I().setLookAt( lookAt.getX(), eyeY, lookAt.dx() );
	        }
	    }
		
	}
}
