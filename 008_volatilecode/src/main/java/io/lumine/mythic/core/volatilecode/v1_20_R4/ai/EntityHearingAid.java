/*
 * Gives a Mythic mob hearing by connecting its server entity to the game's VibrationSystem. The
 * constructor resolves the entity from the ActiveMob, then builds the vibration data, a
 * VibrationUser and a dynamic listener wrapped around this instance. Each tick() runs the
 * vibration ticker on the entity's level and moves the listener along with the entity.
 * updateEventListener passes the listener and ServerLevel to an action the caller supplies. The
 * user decides in canReceiveVibration whether a vibration counts, and onReceiveVibration turns an
 * accepted one into Bukkit-side values for handleDetection.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R4.ai;

import io.lumine.mythic.api.adapters.AbstractVector;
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

import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;

/**
 * gs() and gt() return the current fields, so after setVibrationData or setVibrationUser both the
 * next tick() and anything reading these accessors use the replacement.
 */
public class EntityHearingAid implements MobEars, VibrationSystem {

    private VibrationSystem.Data vibrationData;
    private VibrationSystem.User vibrationUser;
    private final DynamicGameEventListener<VibrationSystem.Listener> eventListener;

    private final ActiveMob activeMob;
    private final Entity nmsEntity;

    /**
     * The ActiveMob's entity must adapt to a CraftEntity or the cast throws. nmsEntity is assigned
     * before VibrationUser is built because that inner object reads it during construction.
     */
    public EntityHearingAid(ActiveMob am) {
        this.activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        this.nmsEntity = ((CraftEntity)bukkitEntity).getHandle();

        this.vibrationData = new Data();
        this.vibrationUser = new VibrationUser();
        // The Listener is given this object as its VibrationSystem, which ties the listener to the
        // data and user this instance exposes.
        this.eventListener = new DynamicGameEventListener<>(
                new Listener(this)
        );
    }

    @Override
    public void tick() {
        // The ticker runs with whatever data and user are current, then the listener is moved to
        // the entity's present level; the cast requires dP() to return a ServerLevel here.
        VibrationSystem.Ticker.tick(nmsEntity.dP() , vibrationData, vibrationUser);
        eventListener.move((ServerLevel) nmsEntity.dP());
    }

    /**
     * Only a ServerLevel receives the action; on any other level the call does nothing.
     */
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, ServerLevel> biconsumer) {
        Level world = nmsEntity.dP();
        if (world instanceof ServerLevel) {
            ServerLevel worldserver = (ServerLevel) world;

            biconsumer.accept(this.eventListener, worldserver);
        }
    }

    public VibrationSystem.Data gs() {
        return this.vibrationData;
    }

    public VibrationSystem.User gt() {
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

    public void setVibrationData(VibrationSystem.Data vibrationData) {
        this.vibrationData = vibrationData;
    }

    public void setVibrationUser(VibrationSystem.User vibrationUser) {
        this.vibrationUser = vibrationUser;
    }

    /**
     * Compares all five fields through their accessors, in the same order hashCode mixes them, and
     * checks canEqual on the other object so that a subclass narrowing canEqual is not equal to a
     * plain instance.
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
        Object thisVibrationData = gs();
        Object otherVibrationData = other.gs();
        if (thisVibrationData == null ? otherVibrationData != null : !thisVibrationData.equals(otherVibrationData)) {
            return false;
        }
        Object thisVibrationUser = gt();
        Object otherVibrationUser = other.gt();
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

    protected boolean canEqual(Object other) {
        return other instanceof EntityHearingAid;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 plus its hash, with 43 used for null. For
        // example, hashes 2 and 5 for the first two fields give (1*59+2)*59+5 = 3604 before the
        // rest are added, and int overflow simply wraps.
        final int PRIME = 59;
        int result = 1;
        Object vibrationData = gs();
        result = result * PRIME + (vibrationData == null ? 43 : vibrationData.hashCode());
        Object vibrationUser = gt();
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
        return "EntityHearingAid(vibrationData=" + gs() + ", vibrationUser=" + gt() + ", eventListener="
                + getEventListener() + ", activeMob=" + getActiveMob() + ", nmsEntity=" + getNmsEntity() + ")";
    }

    /**
     * Lombok generates accessors, equals, hashCode and toString for the fields; listenerRadius is
     * a fixed 16 that no configuration changes.
     */
    @lombok.Data
    private class VibrationUser implements VibrationSystem.User {

        private final int listenerRadius = 16;
        private final PositionSource positionSource;

        public VibrationUser() {
            // The position source follows nmsEntity itself, with cL() as its second argument, so
            // vibrations are judged from wherever the entity currently is.
            this.positionSource = new EntityPositionSource(nmsEntity, nmsEntity.cL());
        }

        public boolean canReceiveVibration(ServerLevel serverLevel, BlockPos blockPos, Holder<GameEvent> holder, GameEvent.Context context) {
            // Entities that aren't mobs always receive vibrations
            if (nmsEntity instanceof Mob mob) {
                // A mob for which gg() or eB() is true hears nothing, and neither does one whose
                // vibration position fails the isWithinBounds check of the level's C_().
                if (mob.gg() || mob.eB() || !serverLevel.C_().isWithinBounds(blockPos)) {
                    return false;
                }

                // We check that the origin of this event can be attacked (if is actually targetable)
                if (context.sourceEntity() instanceof LivingEntity livingEntity) {
                    return canTargetEntity(livingEntity);
                } else if (context.sourceEntity() instanceof Projectile projectile) {
                    // A projectile counts only through the entity its s() returns; with no such
                    // entity the vibration is ignored, and any other source, or none, is ignored
                    // too.
                    if (projectile.s() != null) {
                        return canTargetEntity(projectile.s());
                    }
                    return false;
                } else {
                    return false;
                }
            }

            return true;
        }

        public void onReceiveVibration(ServerLevel serverLevel, BlockPos blockPos, Holder<GameEvent> holder,
                                       @Nullable Entity entity, @Nullable Entity source, float volume) {

            // The level is adapted to the world form that handleDetection takes.
            var perceivingWorld = BukkitAdapter.adapt(serverLevel.getWorld());

            // Turns the block position into a AbstractVector.
            var vLocation = new AbstractVector(blockPos.getX(), blockPos.getY(), blockPos.getZ());
            // Either entity may be null, in which case null is passed on instead of an adapted
            // entity.
            var sourceMob = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            var triggeringMob = source == null ? null : BukkitAdapter.adapt(source.getBukkitEntity());
            // Only the path of the event's registry key is kept and the namespace is dropped, so a
            // key of minecraft:step yields step.
            var soundType = BuiltInRegistries.GAME_EVENT.getKey(holder.value()).getPath();

            handleDetection(activeMob, perceivingWorld, vLocation, sourceMob, triggeringMob, soundType, volume);
        }

        /**
         * Null and non-living entities are rejected. A living entity must be in the same level,
         * not in creative or spectator, not a passenger of nmsEntity, not an Allay or
         * Snowball type, fail cu() and eB(), and be within bounds.
         */
        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof LivingEntity entityliving) {
                // Every condition must hold. Levels are compared by reference, and the passenger
                // check goes through the Bukkit passenger list of nmsEntity.
                return nmsEntity.dP() == entity.dP()
                        && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)
                        && !nmsEntity.getBukkitEntity().getPassengers().contains(entity.getBukkitEntity())
                        && entityliving.ak() != EntityType.ALLAY
                        && entityliving.ak() != EntityType.SNOWBALL
                        && !entityliving.cu()
                        && !entityliving.eB()
                        && nmsEntity.dP().C_().isWithinBounds(entityliving.cK());
            }
            return false;
        }

    }
}
