/*
 * Gives a mythic mob a vibration listener so that it can detect game events around it, and
 * forwards each detection to handleDetection using Bukkit-side adapter types. The constructor
 * resolves the mob's server entity, then builds the vibration data, the inner VibrationUser and a
 * dynamic listener wrapping this object. tick must be called repeatedly to advance both the
 * vibration state and the listener. VibrationUser's filter decides which events count, and its
 * callback converts the position, the entities and the event into MobEars arguments.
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

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity;

@EqualsAndHashCode
@ToString
public class EntityHearingAid implements MobEars, VibrationSystem
{
    /**
     * The Lombok setters let callers swap the data or the user; gt and gu always return the
     * current values.
     */
    @Setter
    private a vibrationData;
    @Setter
    private d vibrationUser;
    @Getter
    private final DynamicGameEventListener<VibrationSystem.b> eventListener;
    @Getter
    private final ActiveMob activeMob;
    @Getter
    private final Entity nmsEntity;

    /**
     * Create new Vibration Listener System
     * @param am       The activeMob
     */
    public EntityHearingAid(ActiveMob am) {
        activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        // The adapted entity must be a CraftEntity for this cast to succeed.
        nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        vibrationData = new VibrationSystem.a();
        // This must come after nmsEntity is assigned, because the inner class reads nmsEntity in
        // its constructor.
        vibrationUser = new EntityHearingAid.VibrationUser();
        // The listener wraps this object, so it reaches the data and user through gt and gu.
        eventListener = new DynamicGameEventListener<>(new VibrationSystem.b(this));
    }

    /**
     * Advances the vibration state first and then the listener. Unlike updateEventListener, it
     * assumes the entity's level is a WorldServer.
     */
    @Override
    public void tick()
    {
        // Vibration Ticks
        VibrationSystem.c.a(nmsEntity.dV(), vibrationData, vibrationUser);

        // Listener Ticks
        eventListener.c((WorldServer) nmsEntity.dV());
    }

    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>,WorldServer> biconsumer)
    {
        World world = nmsEntity.dV();
        // On any other kind of level the callback is not invoked.
        if (world instanceof WorldServer serverLevel) {
            biconsumer.accept(eventListener, serverLevel);
        }
    }

    // Vibration data accessor required by VibrationSystem
    @Override
    public VibrationSystem.a gt() {
        return vibrationData;
    }

    // Vibration user accessor required by VibrationSystem
    @Override
    public VibrationSystem.d gu() {
        return vibrationUser;
    }

    @EqualsAndHashCode
    @ToString
    private class VibrationUser implements VibrationSystem.d {
        /**
         * Fixed at 16 and reported through a().
         */
        private final int listenerRadius = 16;
        private final PositionSource positionSource;

        public VibrationUser() {
            this.positionSource = new EntityPositionSource(nmsEntity, nmsEntity.cS());
        }

        // Listener radius
        @Override
        public int a() {
            return listenerRadius;
        }

        // Position source of the listener
        @Override
        public PositionSource b() {
            return positionSource;
        }

        @Override
        public boolean a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder, GameEvent.a context) {
            // Non-mob entities accept every event. A mob rejects an event when gf() or eE() is
            // true or when F_().a(blockPos) fails. A living source is then judged by
            // canTargetEntity, a projectile passes unless p() returns this entity, and any other
            // source is rejected.
            if (nmsEntity instanceof EntityInsentient mob) {
                if (mob.gf() || mob.eE()) {
                    return false;
                } else if (!serverLevel.F_().a(blockPos)) {
                    return false;
                } else if (context.a() instanceof EntityLiving livingEntity) {
                    return canTargetEntity(livingEntity);
                } else if (context.a() instanceof IProjectile projectile) {
                    return projectile.p() != nmsEntity;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        public void a(
                WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder, @Nullable Entity entity, @Nullable Entity projectile, float distance
        ) {
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            // The source position takes the block position's integer components.
            AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
            // A null source or projectile stays null rather than being adapted.
            AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            // The sound type is the string taken from the event holder's key in the built-in
            // registry.
            String soundType = BuiltInRegistries.a.b(holder.a()).a();
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, distance);
        }

        /**
         * Null or non-living input returns false. A living entity passes only if it is in the same
         * level, passes the selector test, fails the s check, is neither of the two excluded
         * entity types, has cC() and eE() false, and its position passes F_().a.
         */
        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof EntityLiving entityliving) {
                if (nmsEntity.dV() == entity.dV()
                    && IEntitySelector.e.test(entity)
                    && !nmsEntity.s(entity)
                    && entityliving.aq() != EntityTypes.f
                    && entityliving.aq() != EntityTypes.bF
                    && !entityliving.cC()
                    && !entityliving.eE()
                    && nmsEntity.dV().F_().a(entityliving.cR())
                ) {
                    return true;
                }
            }
            return false;
        }
    }
}
