/*
 * Registers a target goal for mobs that aims a Mythic mob at the entity its parent's ez() returns.
 * create() always builds the inner goal, which resolves the ActiveMob on first use and keeps the
 * parent from ActiveMob.getParent() in a weak reference. Through b(), it fires only when the
 * parent's eA() differs from the value the last d() recorded.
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

@MythicAIGoal(name = "parentTarget", aliases = { "parentHurt", "parentAttack" }, description = "Target the mob's parent's target")
public class ParentHurtGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public ParentHurtGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
	}

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

	@Override
	public PathfinderGoal create() {
		// There is no tamable check here: the parent always comes from the ActiveMob, whatever the
		// NMS entity type.
		return new MythicParentHurtTargetGoal(entity, PathfinderHolder.getNMSEntity(entity));
	}

	public class MythicParentHurtTargetGoal extends PathfinderGoalTarget {

		private final AbstractEntity aiEntity;
		private ActiveMob activeMob = null;
		private WeakReference<EntityLiving> controllerEntity = null;
		private EntityLiving controllerLastHurt;
		/**
		 * Starts at 0 and is overwritten in d() only when the parent still resolves, so a vanished
		 * parent leaves the old value in place.
		 */
		private int timestamp;

		public MythicParentHurtTargetGoal(AbstractEntity aEntity, EntityInsentient mob) {
			super(mob, false);
			this.aiEntity = aEntity;
			this.a(EnumSet.of(PathfinderGoal.Type.d));
		}

		@Override
		public boolean b() {
			if (activeMob == null) {
				activeMob = getPlugin().getMobManager().getMythicMobInstance(aiEntity);
				if (activeMob == null) {
					return false;
				}
			}
			EntityLiving controller = getControllerEntity();
			if (controller == null) {
				return false;
			}
			controllerLastHurt = controller.ez();
			int currentTimestamp = controller.eA();
			// Example: stored 0 and eA() returns 0, so this is false. Once eA() becomes 75, it is
			// true if a(...) accepts controllerLastHurt, and d() then stores 75.
			return currentTimestamp != timestamp && a(controllerLastHurt, PathfinderTargetCondition.a);
		}

		/**
		 * Uses the controllerLastHurt left by the last b() call, so it expects to run right after
		 * b() returned true.
		 */
		@Override
		public void d() {
			((Mob)aiEntity.getBukkitEntity()).setTarget((LivingEntity)controllerLastHurt.getBukkitEntity());
			EntityLiving entityLiving = getControllerEntity();
			if (entityLiving != null) {
				this.timestamp = entityLiving.eA();
			}
			super.d();
		}

		/**
		 * getParent() already returns an Optl, so no Bukkit lookup by id is done; the handle comes
		 * from the CraftEntity wrapper.
		 */
		private EntityLiving getControllerEntity() {
			if (controllerEntity != null && controllerEntity.get() != null) {
				return controllerEntity.get();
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
					controllerEntity = new WeakReference<>(livingEntity);
					return livingEntity;
				}
			}
			return null;
		}

	}
}
