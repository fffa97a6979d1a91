/*
 * Lets an ActiveMob receive vibration game events by implementing VibrationSystem around its
 * server entity. The constructor builds the vibration data, a VibrationUser and a listener that
 * wraps this object. tick advances the vibration state and updates the listener, and
 * updateEventListener hands the listener to a caller's registration step. VibrationUser filters
 * incoming vibrations, using canTargetEntity on their source, and passes accepted ones to
 * handleDetection as Mythic types.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai;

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

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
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

import org.bukkit.craftbukkit.v1_21_R7.entity.CraftEntity;

@EqualsAndHashCode
@ToString
public class EntityHearingAid implements MobEars, VibrationSystem {
	
	@Setter
	private VibrationSystem.a vibrationData;
	@Setter
	private VibrationSystem.d vibrationUser;
	@Getter
	private final DynamicGameEventListener<VibrationSystem.b> eventListener;
	
	@Getter
	private final ActiveMob activeMob;
	@Getter
	private final net.minecraft.world.entity.Entity nmsEntity;
	
	/**
	 * The mob's entity must adapt to a CraftEntity. nmsEntity must be assigned before the
	 * VibrationUser is created, because that inner class reads nmsEntity in its field
	 * initializers; creating it earlier would give its position source a null entity.
	 */
	public EntityHearingAid(ActiveMob am) {
		this.activeMob = am;
		org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
		this.nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
		
		this.vibrationData = new VibrationSystem.a();
		this.vibrationUser = new VibrationUser();
		this.eventListener = new DynamicGameEventListener(new VibrationSystem.b(this));
	}
	
	@Override
    public void tick() {
        VibrationSystem.c.a(this.nmsEntity.ao(), this.vibrationData, this.vibrationUser);
        // The level is cast without a check, so ticking while the entity's ao() is not a
        // WorldServer throws ClassCastException, unlike updateEventListener, which skips that
        // case.
        this.eventListener.c((WorldServer)this.nmsEntity.ao());
    }
	
    // Passes the listener to the consumer when the entity is in a server level
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> consumer) {
        World world = this.nmsEntity.ao();
        if(world instanceof WorldServer serverLevel) {
            consumer.accept(this.eventListener, serverLevel);
        }
    }

    // Vibration data
    public VibrationSystem.a gS() {
        return this.vibrationData;
    }

    // Vibration user
    public VibrationSystem.d gT() {
        return this.vibrationUser;
    }
	
    @EqualsAndHashCode
    @ToString
    private class VibrationUser implements VibrationSystem.d {
        private final int listenerRadius = 16;
        /**
         * Built once, from the entity and its dk() value, so the source stays tied to the same
         * entity object for the user's lifetime.
         */
        private final PositionSource positionSource = new EntityPositionSource(EntityHearingAid.this.nmsEntity, EntityHearingAid.this.nmsEntity.dk());

        public VibrationUser() {
		}

        // Listener radius
        public int a() {
            return this.listenerRadius;
        }

        // Position source
        public PositionSource b() {
            return this.positionSource;
        }

        // Whether a vibration can be received
        public boolean a(WorldServer serverLevel, BlockPosition pos, Holder<GameEvent> gameEvent, GameEvent.a context) {
        	// Entities that are not EntityInsentient accept every vibration. A mob rejects it when
        	// gG() or fa() is true or the level's w() rejects pos. Otherwise it accepts only a
        	// living source, or a projectile with non-null p(), that canTargetEntity approves.
        	if (EntityHearingAid.this.nmsEntity instanceof EntityInsentient mob) {
	            if (mob.gG() || mob.fa() || !serverLevel.w().a(pos)) {
	                return false;
	            } else {
		            if(context.a() instanceof EntityLiving livingEntity) {
		            	return this.canTargetEntity(livingEntity);
		            } else if(context.a() instanceof IProjectile projectile) {
                		if(projectile.p() != null) {
		                    return this.canTargetEntity(projectile.p());
			            } else return false;
		            } else return false;
	            }
        	} else return true;
        }

        // Called when a vibration is received
        public void a(WorldServer serverLevel, BlockPosition pos, Holder<GameEvent> gameEvent, @Nullable net.minecraft.world.entity.Entity entity, @Nullable net.minecraft.world.entity.Entity projectile, float i) {
           
        	// Adapt the vibration details to Mythic types
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            // The block position goes through u(), v() and w(), and a null entity or projectile
            // stays null in Mythic form.
            AbstractVector sourcePosition = new AbstractVector(pos.u(), pos.v(), pos.w());
            AbstractEntity sourceEntity = entity == null? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            
            // The sound type string is the a() of the game event's registry key, and it is passed
            // to handleDetection together with the unchanged float i.
            String soundType = BuiltInRegistries.a.b(gameEvent.a()).a();
            
            // Delegate sound detection
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, i);
        }
        
        /**
         * Accepts only an EntityLiving that shares the hearing entity's ao(), passes
         * IEntitySelector.e, is not matched by t(entity), is neither EntityTypes.h nor
         * EntityTypes.bO, has cU() and fa() false, and whose dj() the level's w() accepts; a null
         * fails the instanceof check.
         */
        public boolean canTargetEntity(@Nullable net.minecraft.world.entity.Entity entity) {
            if (entity instanceof EntityLiving entityliving) {
                if (EntityHearingAid.this.nmsEntity.ao() == entity.ao() && IEntitySelector.e.test(entity) && !EntityHearingAid.this.nmsEntity.t(entity) && entityliving.ay() != EntityTypes.h && entityliving.ay() != EntityTypes.bO && !entityliving.cU() && !entityliving.fa() && EntityHearingAid.this.nmsEntity.ao().w().a(entityliving.dj())) {
                    
                	return true;
                    
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        
    }
    
}
