/*
 * Gives a mob the vanilla vibration-hearing machinery and turns each vibration it accepts into a
 * call to handleDetection. The object acts as its own VibrationSystem: it holds the vibration
 * Data, a VibrationUser that filters and receives vibrations, and a DynamicGameEventListener
 * wrapping a VibrationSystem.Listener built over this object. Each tick() first advances the Data
 * through Ticker, then moves the listener to the entity's current level. A vibration that passes
 * VibrationUser.canReceiveVibration reaches onReceiveVibration, which converts the level,
 * position, entities and event into plugin types and then calls handleDetection with the owning
 * ActiveMob.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;

public class EntityHearingAid implements MobEars, VibrationSystem {

    /**
     * Vibration state advanced by Ticker on every tick; gm() returns it, and setVibrationData
     * replaces it, with the replacement used from the next tick on.
     */
    private Data vibrationData;
    /**
     * Filter and receiver for vibrations, returned by gn(); setVibrationUser may replace the
     * VibrationUser created in the constructor.
     */
    private User vibrationUser;
    private final DynamicGameEventListener<Listener> eventListener;
    private final ActiveMob activeMob;
    /**
     * Server-side handle of the mob; every level query, the position source and the passenger
     * check go through it.
     */
    private final Entity nmsEntity;

    public EntityHearingAid(ActiveMob activeMob) {
        this.activeMob = activeMob;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(activeMob.getEntity());
        // The cast requires the adapted Bukkit entity to be a CraftEntity; any other
        // implementation throws ClassCastException here.
        this.nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        this.vibrationData = new Data();
        // VibrationUser is an inner class whose constructor calls nmsEntity.cL(), so it must be
        // created after nmsEntity is assigned; moving this line above that assignment would end in
        // a NullPointerException.
        this.vibrationUser = new EntityHearingAid.VibrationUser();
        this.eventListener = new DynamicGameEventListener<VibrationSystem.Listener>(new VibrationSystem.Listener(this));
    }

    @Override
    public void tick() {
        // Ticker.tick is handed the entity's current level, Data and User on each call, so a
        // setter replacement or a change of level takes effect on the next tick.
        Ticker.tick(this.nmsEntity.dO(), this.vibrationData, this.vibrationUser);
        // move repositions the listener at the entity's current place in this level, so the
        // listening area follows the mob instead of staying where it was first registered.
        this.eventListener.move((ServerLevel)this.nmsEntity.dO());
    }

    /**
     * Passes the listener and the entity's level to the consumer only when that level is a
     * ServerLevel; on any other level the consumer is never called.
     */
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> biconsumer) {
        Level world = this.nmsEntity.dO();
        if (world instanceof ServerLevel) {
            ServerLevel worldserver = (ServerLevel)world;
            biconsumer.accept(this.eventListener, worldserver);
        }
    }

    public Data gm() {
        return this.vibrationData;
    }

    public User gn() {
        return this.vibrationUser;
    }

    public DynamicGameEventListener<Listener> getEventListener() {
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
     * Equal only to another EntityHearingAid whose canEqual accepts this one and whose five fields
     * are pairwise equal, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EntityHearingAid)) {
            return false;
        }
        EntityHearingAid other = (EntityHearingAid)o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisVibrationData = gm();
        Object otherVibrationData = other.gm();
        if (thisVibrationData == null ? otherVibrationData != null : !thisVibrationData.equals(otherVibrationData)) {
            return false;
        }
        Object thisVibrationUser = gn();
        Object otherVibrationUser = other.gn();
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
     * A subclass can override this to refuse equality with plain EntityHearingAid objects, which
     * keeps equals symmetric across the hierarchy.
     */
    protected boolean canEqual(Object other) {
        return other instanceof EntityHearingAid;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in order as result = result * 59 + fieldHash, using 43 for a null
        // field; for example, a first field hashing to 7 gives 1 * 59 + 7 = 66 before the next
        // field is folded in.
        final int PRIME = 59;
        int result = 1;
        Object vibrationData = gm();
        result = result * PRIME + (vibrationData == null ? 43 : vibrationData.hashCode());
        Object vibrationUser = gn();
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
        return "EntityHearingAid(vibrationData=" + gm() + ", vibrationUser=" + gn() + ", eventListener="
                + getEventListener() + ", activeMob=" + getActiveMob() + ", nmsEntity=" + getNmsEntity() + ")";
    }

    /**
     * Receives vibrations around the mob and passes them on to the mob's detection handling.
     */
    private class VibrationUser implements User {

        /**
         * Fixed listening radius of 16, reported through getListenerRadius; nothing in this class
         * changes it.
         */
        private final int listenerRadius = 16;
        /**
         * Built from the entity and its cL(), so the listening position is tied to the entity
         * rather than to a fixed block.
         */
        private final PositionSource positionSource;

        public VibrationUser() {
            this.positionSource = new EntityPositionSource(EntityHearingAid.this.nmsEntity, EntityHearingAid.this.nmsEntity.cL());
        }

        /**
         * An entity that is not a Mob accepts every vibration. A Mob refuses when fZ() or ex() is
         * true, or when the position lies outside the level's C_() bounds. Inside the bounds, it
         * accepts only a living source that passes canTargetEntity, or a Projectile whose non-null
         * s() passes it. A vibration with no source entity, or with any other kind of source, is
         * refused. For example, an arrow whose s() is a player is judged by
         * canTargetEntity(player).
         */
        public boolean canReceiveVibration(ServerLevel serverLevel, BlockPos blockPos, Holder<GameEvent> holder, GameEvent.Context context) {
            if (EntityHearingAid.this.nmsEntity instanceof Mob) {
                Mob entityInsentient = (Mob)EntityHearingAid.this.nmsEntity;
                if (entityInsentient.fZ() || entityInsentient.ex()) {
                    return false;
                }

                if (serverLevel.C_().isWithinBounds(blockPos)) {
                    if (context.sourceEntity() instanceof LivingEntity) {
                        LivingEntity livingEntity = (LivingEntity)context.sourceEntity();
                        return canTargetEntity(livingEntity);
                    }

                    if (context.sourceEntity() instanceof Projectile) {
                        Projectile projectile = (Projectile)context.sourceEntity();
                        if (projectile.s()!= null)
                            return canTargetEntity(projectile.s());

                        return false;
                    }

                    return false;
                }

                return false;
            }

            return true;
        }

        /**
         * The block position becomes an AbstractVector, and soundType is the path of the game
         * event's registry key, so an event registered as minecraft:step arrives as step.
         */
        public void onReceiveVibration(ServerLevel serverLevel, BlockPos blockPos, Holder<GameEvent> holder, @Nullable Entity entity, @Nullable Entity projectile, float volume) {
			AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
			AbstractVector sourcePosition = new AbstractVector(blockPos.getX(), blockPos.getY(), blockPos.getZ());
            // Both entity arguments may be null; they are then passed to handleDetection as null
            // instead of being adapted.
            AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            String soundType = BuiltInRegistries.GAME_EVENT.getKey(holder.value()).getPath();
            EntityHearingAid.this.handleDetection(EntityHearingAid.this.activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
        }

        /**
         * Returns false for null or non-living entities. A living entity must be in the same dO()
         * as the mob, pass NO_CREATIVE_OR_SPECTATOR, not be a passenger of the mob, not be an
         * allay or snowball, and have cv() and ex() false. Its cK() must also lie within the
         * world's C_() bounds.
         */
        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof LivingEntity) {
                LivingEntity entityliving = (LivingEntity)entity;
                if (EntityHearingAid.this.nmsEntity.dO() == entity.dO()
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)
                && !EntityHearingAid.this.nmsEntity.getBukkitEntity().getPassengers().contains(entity.getBukkitEntity())) {

                    if (entityliving.am() != EntityType.ALLAY
                    && entityliving.am() != EntityType.SNOWBALL) {

                        if (!entityliving.cv() && !entityliving.ex()) {
                            return EntityHearingAid.this.nmsEntity.dO().C_().isWithinBounds(entityliving.cK());
                        }

                        return false;
                    }


                    return false;
                }

                return false;
            }

            return false;
        }

        public int getListenerRadius() {
            return this.listenerRadius;
        }

        public PositionSource getPositionSource() {
            return this.positionSource;
        }

        /**
         * Because listenerRadius is always 16, equality between two VibrationUsers rests on their
         * position sources; canEqual is asked of the other object so that a subclass can refuse.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof VibrationUser)) {
                return false;
            }
            VibrationUser other = (VibrationUser)o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (getListenerRadius() != other.getListenerRadius()) {
                return false;
            }
            Object thisPositionSource = getPositionSource();
            Object otherPositionSource = other.getPositionSource();
            if (thisPositionSource == null ? otherPositionSource != null : !thisPositionSource.equals(otherPositionSource)) {
                return false;
            }
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof VibrationUser;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Same 59/43 folding as the outer hashCode; with the radius of 16, the first step
            // gives 1 * 59 + 16 = 75.
            result = result * PRIME + getListenerRadius();
            Object positionSource = getPositionSource();
            result = result * PRIME + (positionSource == null ? 43 : positionSource.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "EntityHearingAid.VibrationUser(listenerRadius=" + getListenerRadius() + ", positionSource="
                    + getPositionSource() + ")";
        }
    }
}
