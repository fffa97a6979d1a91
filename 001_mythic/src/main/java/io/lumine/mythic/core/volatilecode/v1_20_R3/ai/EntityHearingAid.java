/*
 * Lets an ActiveMob's server entity take part in the game's vibration system, so that accepted
 * game events reach the mob through handleDetection. The constructor resolves the entity handle
 * from the mob, creates the vibration data and an inner VibrationUser, and wraps this object in a
 * dynamic listener. gg and gh hand the data and the user back to the vibration code.
 * VibrationUser's boolean a decides for each event whether it is accepted. Its void a converts the
 * event's level, position, entities, name and volume into MobEars types. Each tick call passes the
 * entity's level, the data and the user on, then updates the listener with that level.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai;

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

import net.minecraft.core.BlockPosition;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.IEntitySelector;
import net.minecraft.world.entity.projectile.IProjectile;
import net.minecraft.world.level.World;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

@Data
public class EntityHearingAid implements MobEars, VibrationSystem {
    /**
     * Lombok getters are turned off for these two fields; gg and gh expose them instead.
     */
    @Getter(AccessLevel.NONE) private a vibrationData;
    @Getter(AccessLevel.NONE) private d vibrationUser;
    private final DynamicGameEventListener<VibrationSystem.b> eventListener;
    private final ActiveMob activeMob;
    private final Entity nmsEntity;

	public EntityHearingAid(ActiveMob am) {
		this.activeMob = am;
		org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
		this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
		
		this.vibrationData = new a();
        this.vibrationUser = new VibrationUser();
        
        eventListener= new DynamicGameEventListener<VibrationSystem.b>(new VibrationSystem.b(this));
	}
	
	public void tick() {
		VibrationSystem.c.a(nmsEntity.dM(), vibrationData, vibrationUser);
		eventListener.c((WorldServer) nmsEntity.dM());
	}

    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> biconsumer) {
        World world = nmsEntity.dM();

        // The consumer is never called when the entity's level is not a WorldServer.
        if (world instanceof WorldServer serverLevel) {
            biconsumer.accept(eventListener, serverLevel);
        }
    }

    @Override
    public a gg() {
        return vibrationData;
    }

    @Override
    public d gh() {
        return vibrationUser;
    }
    
    
    @EqualsAndHashCode
    @ToString
    private class VibrationUser implements d {
		/**
		 * Fixed at 16 for every mob and returned by a().
		 */
		private final int listenerRadius = 16;
		private final PositionSource positionSource;

		public VibrationUser() {
	        // The position source is created once and tied to nmsEntity, so it follows that entity
	        // rather than a fixed spot.
	        this.positionSource = new EntityPositionSource(nmsEntity, nmsEntity.cI());
		}
		
		@Override
		public boolean a(WorldServer serverLevel, BlockPosition blockPos, GameEvent gameEvent, GameEvent.a context) {
			if (nmsEntity instanceof EntityInsentient mob) {
				if(!mob.fU() && !mob.ew() && serverLevel.D_().a(blockPos)) {
					if(context.a() instanceof EntityLiving livingEntity) {
						return this.canTargetEntity(livingEntity);
					} else if(context.a() instanceof IProjectile projectile) {
						return projectile.w() != nmsEntity;
					} else return false;
				} else return false;
			} return true;
		}
		
		@Override
		public void a(WorldServer serverLevel, BlockPosition blockPos, GameEvent gameEvent, @Nullable Entity entity, @Nullable Entity projectile, float volume) {
			// Null source or projectile entities stay null in the handleDetection call; the vector
			// takes the values of blockPos.u(), v() and w().
			AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
			AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
			AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
			AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
			// soundType is the string derived from the game event through BuiltInRegistries.
			String soundType = BuiltInRegistries.a.b(gameEvent).a();
			handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
		}

	    /**
	     * Returns false for null or non-living entities. A living entity must share nmsEntity's
	     * level, pass IEntitySelector.e, fail nmsEntity.s, be neither of the two excluded entity
	     * types, and have cr() and ew() false. The level check on the value from cH() must also
	     * pass.
	     */
	    public boolean canTargetEntity(@Nullable Entity entity) {
	    	if (entity instanceof EntityLiving entityliving) {
	            return nmsEntity.dM() == entity.dM() && IEntitySelector.e.test(entity) && !nmsEntity.s(entity) 
	            		&& entityliving.ai() != EntityTypes.d && entityliving.ai() != EntityTypes.bj 
	            		&& !entityliving.cr() && !entityliving.ew() 
	            		&& nmsEntity.dM().D_().a(entityliving.cH());
	        }
	        return false; 
	    }

		@Override
		public int a() {
			return listenerRadius;
		}

		@Override
		public PositionSource b() {
			return positionSource;
		}
		
		
	}


}
