/*
 * Gives a Mythic mob vibration hearing by implementing the server's VibrationSystem around the
 * mob's server entity. The constructor creates the vibration data, a VibrationUser and a
 * DynamicGameEventListener wrapping b(this); tick passes data and user to c.a and then hands the
 * server level to the listener. VibrationUser decides which game events are accepted and turns
 * accepted ones into Mythic types for handleDetection together with the ActiveMob.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MobEars;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.IEntitySelector;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

@EqualsAndHashCode
@ToString
public class EntityHearingAid implements MobEars, VibrationSystem {
	
    @Setter
    private a vibrationData;
    @Setter
    private d vibrationUser;
    @Getter
    private final DynamicGameEventListener<b> eventListener;
    @Getter
    private final ActiveMob activeMob;
    @Getter
    private final Entity nmsEntity;
    
    public EntityHearingAid(ActiveMob am) {
    	this.activeMob = am;
    	
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        // Casting to CraftEntity assumes the ActiveMob's entity adapts to a CraftBukkit entity of
        // this build.
        this.nmsEntity = ((org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity) bukkitEntity).getHandle();
        
        this.vibrationData = new a();
        this.vibrationUser = new VibrationUser();
        this.eventListener = new DynamicGameEventListener<>(new b(this));
    }
    
    @Override
    public void tick() {
        c.a(this.nmsEntity.dO(), this.vibrationData, this.vibrationUser);
        // The cast throws ClassCastException if the entity's level is not a WorldServer, unlike
        // updateEventListener, which skips that case.
        this.eventListener.c((net.minecraft.server.level.WorldServer) this.nmsEntity.dO());
    }
    
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, net.minecraft.server.level.WorldServer> biconsumer) {
        net.minecraft.world.level.World world = this.nmsEntity.dO();
        if (world instanceof net.minecraft.server.level.WorldServer serverLevel) {
            biconsumer.accept(this.eventListener, serverLevel);
        }
    }
    
    @Override
    public a gm() {
        return this.vibrationData;
    }
    
    @Override
    public d gn() {
        return this.vibrationUser;
    }
    
    @EqualsAndHashCode
    @ToString
    private class VibrationUser implements d {
    	
    	private final int listenerRadius = 16;
    	
        private final PositionSource positionSource;
        
        public VibrationUser() {
        	// The position source follows the hearing entity itself, with a value from cL() as its
        	// second argument.
        	this.positionSource = new EntityPositionSource(EntityHearingAid.this.nmsEntity, EntityHearingAid.this.nmsEntity.cL());
        }
    	
		@Override
        public boolean a(net.minecraft.server.level.WorldServer serverLevel, net.minecraft.core.BlockPosition blockPos, Holder<net.minecraft.world.level.gameevent.GameEvent> holder, GameEvent.a context) {
            // Entities that are not EntityInsentient accept every event. For an EntityInsentient
            // the event is rejected when fZ() or ex() is true or the level's C_().a check fails
            // for the position; otherwise a living source goes through canTargetEntity, a
            // projectile through its s() entity, and a projectile with null s() or any other
            // source is rejected.
            if (EntityHearingAid.this.nmsEntity instanceof EntityInsentient mob) {
                return !mob.fZ() && !mob.ex() && serverLevel.C_().a(blockPos) ? (context.a() instanceof EntityLiving livingEntity ? this.canTargetEntity(livingEntity) : (context.a() instanceof net.minecraft.world.entity.projectile.IProjectile projectile ? (projectile.s() != null ? this.canTargetEntity(projectile.s()) : false) : false)) : false;
            } else {
                return true;
            }
        }
        
        @Override
        public void a(net.minecraft.server.level.WorldServer serverLevel, net.minecraft.core.BlockPosition blockPos, Holder<net.minecraft.world.level.gameevent.GameEvent> holder, @javax.annotation.Nullable Entity entity, @Nullable Entity projectile, float volume) {
        	// Converts the level, block position and both entities to Mythic types, null entities
        	// staying null; the entity becomes the source and the projectile the triggering
        	// entity, and the sound type is the string that BuiltInRegistries.a.b(holder.a()).a()
        	// yields.
        	AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
        	AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
        	AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
        	AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
        	String soundType = net.minecraft.core.registries.BuiltInRegistries.a.b(holder.a()).a();
        	
        	handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
        }
        
        public boolean canTargetEntity(@Nullable Entity entity) {
			// Null and non-living entities are rejected. A living one must share the hearing
			// entity's level, pass IEntitySelector.e, not satisfy nmsEntity.s(entity), not be of
			// EntityTypes.d or EntityTypes.bm, have cv() and ex() both false, and pass the level's
			// C_().a check at its cK() position.
			if (entity instanceof EntityLiving entityliving) {
				return EntityHearingAid.this.nmsEntity.dO() == entity.dO()
					&& IEntitySelector.e.test(entity)
					&& (!EntityHearingAid.this.nmsEntity.s(entity))
					&& entityliving.am() != EntityTypes.d && entityliving.am() != EntityTypes.bm && !entityliving.cv()
					&& !entityliving.ex() 
					&& EntityHearingAid.this.nmsEntity.dO().C_().a(entityliving.cK());
            }

            return false;
        }
        
        @Override
        public int a() {
            return this.listenerRadius;
        }
        
        @Override
        public PositionSource b() {
            return this.positionSource;
        }
    }
}
