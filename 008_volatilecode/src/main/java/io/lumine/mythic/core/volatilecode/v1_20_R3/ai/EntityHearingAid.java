/*
 * Lets an ActiveMob detect vibration game events by implementing VibrationSystem around the mob's
 * server-side entity. The constructor resolves that entity through the Bukkit adapter and the
 * CraftEntity handle. It then builds the vibration Data, a VibrationUser and a
 * DynamicGameEventListener that wraps a VibrationSystem.Listener over this object. Each tick()
 * advances VibrationSystem.Ticker with the current data and user, then calls move on the listener
 * with dM() cast to ServerLevel. The VibrationUser's first a(...) decides which events count, and
 * its second a(...) converts a detection to Mythic adapter types and hands it to handleDetection.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

public class EntityHearingAid implements MobEars, VibrationSystem {

    /**
     * These fields are not final, so setVibrationData and setVibrationUser can swap them. tick()
     * reads the fields directly, so a replacement is used from the next tick on.
     */
    private Data vibrationData;
    private User vibrationUser;
    private final DynamicGameEventListener<VibrationSystem.Listener> eventListener;
    
    private final ActiveMob activeMob;
    private final Entity nmsEntity;

    public EntityHearingAid(ActiveMob am) {
    	activeMob = am;
    	
        // The cast on the next line needs the adapted Bukkit entity to be a CraftEntity. Any other
        // implementation throws ClassCastException there, before any field except activeMob is
        // set.
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        
        // nmsEntity must already be assigned before VibrationUser is created, because that
        // constructor reads nmsEntity to build the EntityPositionSource. Moving this block above
        // the assignment would pass null there.
        this.vibrationData = new Data();
        this.vibrationUser = new VibrationUser();
        this.eventListener = new DynamicGameEventListener<VibrationSystem.Listener>((VibrationSystem.Listener) new VibrationSystem.Listener((VibrationSystem) this));
    }

    @Override
    public void tick() {
    	VibrationSystem.Ticker.tick(nmsEntity.dM(), this.vibrationData, this.vibrationUser);
        ((DynamicGameEventListener<?>) this.eventListener).move((ServerLevel) nmsEntity.dM());
    }
    
    /**
     * The callback runs with the listener and the server level only when dM() is a ServerLevel;
     * otherwise it is never invoked.
     */
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> biconsumer) {
        Level world = nmsEntity.dM();
        if (world instanceof ServerLevel) {
            ServerLevel worldserver = (ServerLevel) world;
            biconsumer.accept(eventListener, worldserver);
        }
    }

    // VibrationSystem accessor for the vibration data
    public Data gg() {
        return this.vibrationData;
    }

    // VibrationSystem accessor for the vibration user
    public User gh() {
        return this.vibrationUser;
    }

    public DynamicGameEventListener<VibrationSystem.Listener> getEventListener() {
        return this.eventListener;
    }

    public ActiveMob getActiveMob() {
        return this.activeMob;
    }

    public Entity getNmsEntity() {
        return this.nmsEntity;
    }

    public void setVibrationData(Data vibrationData) {
        this.vibrationData = vibrationData;
    }

    public void setVibrationUser(User vibrationUser) {
        this.vibrationUser = vibrationUser;
    }

    /**
     * Two instances are equal when o is an EntityHearingAid, o.canEqual(this) holds and all five
     * fields match by equals, with two nulls counting as a match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EntityHearingAid other)) {
            return false;
        }
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisVibrationData = gg();
        Object otherVibrationData = other.gg();
        if (thisVibrationData == null ? otherVibrationData != null : !thisVibrationData.equals(otherVibrationData)) {
            return false;
        }
        Object thisVibrationUser = gh();
        Object otherVibrationUser = other.gh();
        if (thisVibrationUser == null ? otherVibrationUser != null : !thisVibrationUser.equals(otherVibrationUser)) {
            return false;
        }
        Object thisEventListener = getEventListener();
        Object otherEventListener = other.getEventListener();
        if (thisEventListener == null ? otherEventListener != null : !thisEventListener.equals(otherEventListener)) {
            return false;
        }
        Object thisActiveMob = getActiveMob();
        Object otherActiveMob = other.getActiveMob();
        if (thisActiveMob == null ? otherActiveMob != null : !thisActiveMob.equals(otherActiveMob)) {
            return false;
        }
        Object thisNmsEntity = getNmsEntity();
        Object otherNmsEntity = other.getNmsEntity();
        if (thisNmsEntity == null ? otherNmsEntity != null : !thisNmsEntity.equals(otherNmsEntity)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses can override this to refuse equality with plain EntityHearingAid instances, which
     * keeps equals symmetric when they add fields.
     */
    protected boolean canEqual(Object other) {
        return other instanceof EntityHearingAid;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + fieldHash, using 43 for a null field; after the
        // first field the result is 59 + the data's hash. The same five fields as equals are used,
        // so equal objects hash alike.
        final int PRIME = 59;
        int result = 1;
        Object vibrationData = gg();
        result = result * PRIME + (vibrationData == null ? 43 : vibrationData.hashCode());
        Object vibrationUser = gh();
        result = result * PRIME + (vibrationUser == null ? 43 : vibrationUser.hashCode());
        Object eventListener = getEventListener();
        result = result * PRIME + (eventListener == null ? 43 : eventListener.hashCode());
        Object activeMob = getActiveMob();
        result = result * PRIME + (activeMob == null ? 43 : activeMob.hashCode());
        Object nmsEntity = getNmsEntity();
        result = result * PRIME + (nmsEntity == null ? 43 : nmsEntity.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EntityHearingAid(vibrationData=" + gg() + ", vibrationUser=" + gh() + ", eventListener="
                + getEventListener() + ", activeMob=" + getActiveMob() + ", nmsEntity=" + getNmsEntity() + ")";
    }

    
    @lombok.Data
    private class VibrationUser implements User {
        
        private final int listenerRadius;
        private final PositionSource positionSource;
        
        public VibrationUser() {
            this.listenerRadius = 16;
            this.positionSource = new EntityPositionSource( EntityHearingAid.this.nmsEntity, EntityHearingAid.this.nmsEntity.cI());
        }
        
        /**
         * An entity that is not a Mob accepts every event. For a Mob, the event is rejected unless
         * canPickUpLoot() and ew() are both false and blockPos lies within D_()'s bounds. After
         * that, a living source is judged by canTargetEntity and a projectile by canTargetEntity
         * of its w() result. A projectile whose w() is null, any other source, or a null source
         * all end in false.
         */
        public boolean a(ServerLevel serverLevel, BlockPos blockPos, GameEvent gameEvent, GameEvent.Context context) {
            if ( EntityHearingAid.this.nmsEntity instanceof Mob mob) {
                if (!mob.canPickUpLoot() && !mob.ew() && serverLevel.D_().isWithinBounds(blockPos)) {
                    if (context.sourceEntity() instanceof LivingEntity livingEntity) {
                        return canTargetEntity(livingEntity);
                    } else if ( context.sourceEntity() instanceof Projectile projectile) {
                        if (projectile.w() != null) {
                            return canTargetEntity(projectile.w());
                        }
                    } else {
                        return false;
                    }
                }
                return false;
            }
            return true;
        }
        
        /**
         * Turns the accepted event into Mythic adapter values and passes them to handleDetection
         * with activeMob and volume. The block position becomes an AbstractVector, and both
         * optional entities are adapted or left null. The game event's registry key path, with its
         * namespace dropped, becomes soundType.
         */
        public void a(ServerLevel serverLevel, BlockPos blockPos, GameEvent gameEvent, @Nullable Entity entity, @Nullable Entity projectile, float volume) {
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            AbstractVector sourcePosition = new AbstractVector(blockPos.getX(), blockPos.getY(), blockPos.getZ());
            AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            String soundType = BuiltInRegistries.GAME_EVENT.getKey(gameEvent).getPath();
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
        }
        
        /**
         * Null and non-living entities are never targetable. A living entity must be in the same
         * level, not in creative or spectator mode and not a passenger of the mob. It must also not be an ALLAY or SLIME, not
         * glowing, and inside the world bounds.
         */
        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof LivingEntity entityliving) {
                if ( EntityHearingAid.this.nmsEntity.dM() == entity.dM() && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity) && !EntityHearingAid.this.nmsEntity.getBukkitEntity().getPassengers().contains(entity.getBukkitEntity()) && entityliving.ai() != EntityType.ALLAY && entityliving.ai() != EntityType.SLIME && !entityliving.isCurrentlyGlowing() && !entityliving.ew() && EntityHearingAid.this.nmsEntity.dM().D_().isWithinBounds(entityliving.cH())) {
                    boolean bool = true;
                    return bool;
                }
            }
            boolean flag = false;
            return flag;
        }

    }

}
