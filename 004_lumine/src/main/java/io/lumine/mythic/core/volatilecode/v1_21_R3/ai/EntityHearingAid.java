/*
 * Gives an active mob vibration-based hearing by implementing the server's VibrationSystem around
 * its entity. The constructor resolves the server entity and builds the vibration data, the
 * VibrationUser and a listener that wraps this object. tick must then be called regularly to
 * process vibrations and move the listener. VibrationUser decides which game events are accepted
 * and turns accepted ones into API values for handleDetection.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MobEars;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.IEntitySelector;
import net.minecraft.world.entity.projectile.IProjectile;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

@Data
public class EntityHearingAid implements MobEars, VibrationSystem {
	@Getter(AccessLevel.NONE)
	private VibrationSystem.a vibrationData;
	@Getter(AccessLevel.NONE)
	private VibrationSystem.d vibrationUser;
	private final DynamicGameEventListener<VibrationSystem.b> eventListener;
	private final ActiveMob activeMob;
	private final net.minecraft.world.entity.Entity nmsEntity;

	/**
	 * Throws ClassCastException if the adapted entity is not a CraftEntity. The data and user are
	 * created before the listener, which receives this object.
	 */
	public EntityHearingAid(ActiveMob am) {
		this.activeMob = am;
		org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
		this.nmsEntity = ((org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity) bukkitEntity).getHandle();
		vibrationData = new a();
		vibrationUser = new VibrationUser();
		eventListener = new DynamicGameEventListener<VibrationSystem.b>(new VibrationSystem.b(this));
	}

	/**
	 * Unlike updateEventListener, this casts the level to WorldServer without checking, so any
	 * other level type throws ClassCastException.
	 */
	public void tick() {
		// Tick the system. This handles gathering vibrations
		VibrationSystem.c.a(nmsEntity.dV(), vibrationData, vibrationUser);
		// Move the listener along with the entity
		eventListener.c((net.minecraft.server.level.WorldServer) nmsEntity.dV());
	}

	/**
	 * Calls the callback with the listener only when the entity's level is a WorldServer;
	 * otherwise it does nothing.
	 */
	public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, net.minecraft.server.level.WorldServer> biconsumer) {
		net.minecraft.world.level.World world = nmsEntity.dV();

		if (world instanceof net.minecraft.server.level.WorldServer serverLevel) {
			biconsumer.accept(eventListener, serverLevel);
		}
	}

	/**
	 * Accessors required by VibrationSystem, used in place of the suppressed Lombok getters.
	 */
	public VibrationSystem.a gt() {
		return vibrationData;
	}

	public VibrationSystem.d gu() {
		return vibrationUser;
	}

	/**
	 * Answers the vibration system's queries for this mob with a fixed radius of 16, a position
	 * source built from the entity, and the accept and receive callbacks below.
	 */
	@EqualsAndHashCode
	@ToString
	private class VibrationUser implements net.minecraft.world.level.gameevent.vibrations.VibrationSystem.d {
		private final int listenerRadius = 16;
		private final net.minecraft.world.level.gameevent.PositionSource positionSource;

		public VibrationUser() {
			positionSource = new net.minecraft.world.level.gameevent.EntityPositionSource(nmsEntity,
					nmsEntity.cS());
		}

		/**
		 * Converts a received event into API values: the world, the block coordinates, the
		 * nullable source and projectile entities, and a string read from the built-in registry
		 * for the event. It forwards these, with the mob and the volume, to handleDetection.
		 */
		public void a(net.minecraft.server.level.WorldServer serverLevel, net.minecraft.core.BlockPosition blockPos, net.minecraft.core.Holder<GameEvent> holder,
				@Nullable net.minecraft.world.entity.Entity entity, @Nullable net.minecraft.world.entity.Entity projectile, float volume) {
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
            AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            String soundType = net.minecraft.core.registries.BuiltInRegistries.a.b(holder.a()).a();
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType,volume);
		}

		@Override
		public net.minecraft.world.level.gameevent.PositionSource b() {
			return positionSource;
		}

		@Override
		public int a() {
			return listenerRadius;
		}

		/**
		 * Entities that are not insentient accept every event. An insentient mob rejects the event
		 * when gf() or eE() is true or the level check on the position fails. Otherwise it accepts
		 * only when the context's entity is a living entity, or a projectile with a non-null p(),
		 * that passes canTargetEntity.
		 */
		public boolean a(net.minecraft.server.level.WorldServer serverLevel,
				net.minecraft.core.BlockPosition blockPos,
						        Holder<GameEvent> holder,
						        GameEvent.a context) {
			if(nmsEntity instanceof EntityInsentient mob) {
			if (mob.gf() || mob.eE() || !serverLevel.F_().a(blockPos)) {
				return false;
			}
			if (context.a() instanceof EntityLiving livingEntity) {
				return canTargetEntity(livingEntity);
			}else if (context.a() instanceof IProjectile projectile) {
				if (projectile.p() != null) {
					return canTargetEntity(projectile.p());
				}
				return false;
			}
			return false;
			} else
				return true;
		}

		/**
		 * True only for a living entity that is in the same level as this mob, passes
		 * IEntitySelector.e, is not matched by s() on this mob, is neither EntityTypes.f nor bF,
		 * has cC() and eE() both false, and whose cR() position passes the level check. A null
		 * entity gives false.
		 */
		public boolean canTargetEntity(@Nullable net.minecraft.world.entity.Entity entity) {
			if (entity instanceof net.minecraft.world.entity.EntityLiving entityliving) {
				if (nmsEntity.dV() == entity.dV() && IEntitySelector.e.test(entity)
						&& !nmsEntity.s(entity)
						&& entityliving.aq() != net.minecraft.world.entity.EntityTypes.f
						&& entityliving.aq() != net.minecraft.world.entity.EntityTypes.bF
						&& !entityliving.cC() && !entityliving.eE()
						&& nmsEntity.dV().F_().a(entityliving.cR())) {
					return true;
				}
			}

			return false;
		}
	}

}
