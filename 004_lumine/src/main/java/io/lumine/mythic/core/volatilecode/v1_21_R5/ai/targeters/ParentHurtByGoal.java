/*
 * Registers a target goal for mobs that sends a Mythic mob after whatever its parent's ew()
 * returns. Unlike the owner goals, there is no tamable branch: create() always builds the inner
 * goal. That goal resolves the ActiveMob lazily, takes the parent from ActiveMob.getParent() and
 * caches it in a weak reference. b() fires only when the parent's ey() differs from the recorded
 * timestamp, and d() aims the mob and stores the new value.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicAIGoal(name = "parentHurtBy", aliases = { "parentHurtByTarget", "parentDamager", "parentAttacker" }, description = "Target something that attacks the mob's parent")
public class ParentHurtByGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public ParentHurtByGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

	@Override
	public PathfinderGoal create() {
		return new MythicParentHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
	}

	public class MythicParentHurtTargetGoal extends PathfinderGoalTarget {
		private final AbstractEntity aiEntity;
		private ActiveMob activeMob = null;
		/**
		 * Stays unset until a lookup succeeds and is emptied if the parent is garbage collected;
		 * in either case getControllerEntity() asks the ActiveMob again.
		 */
		private WeakReference<EntityLiving> controllerEntity = null;
		private EntityLiving controllerLastHurt;
		private int timestamp;

		public MythicParentHurtTargetGoal(AbstractEntity aEntity, EntityInsentient mob) {
			super(mob, false);
			this.aiEntity = aEntity;
			this.a(EnumSet.of(PathfinderGoal.Type.d));
		}
		@Override
		public boolean b() {
			// If the mob is not yet a registered ActiveMob, the goal stays off and repeats the
			// lookup on the next call.
			if (activeMob == null) {
				activeMob = getPlugin().getMobManager().getMythicMobInstance(aiEntity);
				if (activeMob == null) {
					return false;
				}
			}
			EntityLiving controller = this.getControllerEntity();
			if (controller == null) {
				return false;
			}
			this.controllerLastHurt = controller.ew();
			int currentTimestamp = controller.ey();
			// Example: after d() stored 200, a parent ey() of 200 keeps this false, while 260 lets
			// it pass on to the a(...) check on controllerLastHurt.
			return currentTimestamp != this.timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
		}
		@Override
		public void d() {
			((org.bukkit.entity.Mob)this.aiEntity.getBukkitEntity()).setTarget((LivingEntity)this.controllerLastHurt.getBukkitEntity());
			EntityLiving entityLiving = this.getControllerEntity();
			if (entityLiving != null) {
				this.timestamp = entityLiving.ey();
			}
			super.d();
		}
		/**
		 * No parent at all, or a parent whose handle is not an EntityLiving, gives null without
		 * caching, so each later call retries.
		 */
		private EntityLiving getControllerEntity() {
			if (this.controllerEntity != null && this.controllerEntity.get() != null) {
				return this.controllerEntity.get();
			}
			// Get the parent and set it into a entityliving
			Optl<AbstractEntity> maybeParent = activeMob.getParent();
			if (maybeParent.isPresent()) {
				AbstractEntity aEntity = maybeParent.get();
				Entity nmsEntity = ((CraftEntity)aEntity.getBukkitEntity()).getHandle();
				if (nmsEntity == null) {
					return null;
				}
				if (nmsEntity instanceof EntityLiving livingEntity) {
					this.controllerEntity = new WeakReference<>(livingEntity);
					return livingEntity;
				}
			}
			return null;
		}

	}
}
