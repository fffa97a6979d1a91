/*
 * Registers an AI goal that sets a mob's target from its parent. isValid admits only mobs, and
 * create always returns the inner MythicParentHurtTargetGoal. That goal finds its ActiveMob on the
 * first b() call, takes the parent from ActiveMob.getParent() and keeps it in a weak reference.
 * b() reads eN() and eO() from the parent and succeeds only when eO() differs from the value
 * stored by the last d() and the eN() entity passes the inherited a(...) check; d() sets that
 * entity as the Bukkit target and stores the eO() value.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

@MythicAIGoal(name = "parentTarget", aliases = {"parentHurt", "parentAttack"}, description = "Target the mob's parent's target")
public class ParentHurtGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	public ParentHurtGoal(AbstractEntity entity, String inputs, MythicLineConfig config) {
		super(entity, inputs, config);
	}

	@Override
	public boolean isValid() {
		return this.entity.isMob();
	}

	@Override
	public PathfinderGoal create() {
		return new MythicParentHurtTargetGoal(this.entity, PathfinderHolder.getNMSEntity(this.entity));
	}

	public class MythicParentHurtTargetGoal extends PathfinderGoalTarget {

		private final AbstractEntity aiEntity;
		/**
		 * Looked up lazily in b(); until an ActiveMob exists for aiEntity, b() returns false and
		 * tries again on each call.
		 */
		private ActiveMob activeMob = null;
		/**
		 * Set once the parent resolves to an EntityLiving; the weak reference does not keep that
		 * handle from being collected.
		 */
		private WeakReference<EntityLiving> controllerEntity = null;
		private EntityLiving controllerLastHurt;
		/**
		 * The eO() value from the last d(); it starts at 0, so a parent whose eO() returns 0 is
		 * ignored.
		 */
		private int timestamp;

		public MythicParentHurtTargetGoal(AbstractEntity entity, EntityInsentient mob) {
			super(mob, false);
			this.aiEntity = entity;
			this.a(EnumSet.of(Type.d));
		}

		public boolean b() {
			if (this.activeMob == null) {
				this.activeMob = getPlugin().getMobManager().getMythicMobInstance(this.aiEntity);
				if (this.activeMob == null) {
					return false;
				}
			}

			EntityLiving controller = this.getControllerEntity();
			if (controller == null) {
				return false;
			} else {
				this.controllerLastHurt = controller.eN();
				int hurtTimestamp = controller.eO();
				// Example: timestamp 0 and eO() of 80 reach the a(...) check; once d() stores 80,
				// b() returns false until eO() changes.
				return hurtTimestamp != this.timestamp && this.a(this.controllerLastHurt, PathfinderTargetCondition.a);
			}
		}

		public void d() {
			((Mob) this.aiEntity.getBukkitEntity()).setTarget((LivingEntity) this.controllerLastHurt.getBukkitEntity());
			// The parent is resolved again; if that fails, timestamp is not updated.
			EntityLiving currentController = this.getControllerEntity();
			if (currentController != null) {
				this.timestamp = currentController.eO();
			}

			super.d();
		}

		private EntityLiving getControllerEntity() {
			// While the cached parent is still reachable it is returned and getParent() is not
			// consulted.
			if (this.controllerEntity != null && this.controllerEntity.get() != null) {
				return this.controllerEntity.get();
			}
			Optl<AbstractEntity> maybeParent = this.activeMob.getParent();
			if (maybeParent.isPresent()) {
				AbstractEntity aEntity = maybeParent.get();
				Entity nmsEntity = ((CraftEntity) aEntity.getBukkitEntity()).getHandle();
				if (nmsEntity == null) {
					return null;
				}

				// A non-living parent handle is not cached and the method returns null, so the
				// lookup repeats on the next call.
				if (nmsEntity instanceof EntityLiving livingEntity) {
					this.controllerEntity = new WeakReference<EntityLiving>(livingEntity);
					return livingEntity;
				}
			}

			return null;
		}
	}
}
