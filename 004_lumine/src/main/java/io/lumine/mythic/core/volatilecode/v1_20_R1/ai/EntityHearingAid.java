/*
 * Gives an ActiveMob a vibration listener, so that game events near it reach the MobEars detection
 * handling. The constructor gets the NMS entity through the mob's Bukkit entity. It then builds
 * the vibration data, a VibrationUser, and a DynamicGameEventListener wrapped around this object.
 * Each tick advances VibrationSystem.c with that data and user in the entity's current world, then
 * calls c on the listener. VibrationUser supplies a radius of 16 and a position source bound to
 * the entity, filters incoming events, and passes the accepted ones to handleDetection as
 * Bukkit-side values.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai;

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
import lombok.Getter;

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

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftEntity;

@Data
public class EntityHearingAid implements MobEars ,VibrationSystem{


    @Getter(AccessLevel.NONE)
    private VibrationSystem.a vibrationData;
    @Getter(AccessLevel.NONE)
    private VibrationSystem.d vibrationUser;
    private final DynamicGameEventListener<VibrationSystem.b> eventListener;
    private final ActiveMob activeMob;
    private final Entity nmsEntity;

    public EntityHearingAid(ActiveMob am){
        this.activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        // The cast assumes the adapted entity is a CraftBukkit entity; any other implementation
        // throws ClassCastException here.
        this.nmsEntity = ((CraftEntity)bukkitEntity).getHandle();

        vibrationData = new VibrationSystem.a();
        vibrationUser = new VibrationUser();
        eventListener = new DynamicGameEventListener<>(new VibrationSystem.b(this));
    }

    public VibrationSystem.a gb() {
        return this.vibrationData;
    }

    public VibrationSystem.d gc() {
        return this.vibrationUser;
    }

    @Override
    public void tick() {
        VibrationSystem.c.a(nmsEntity.dI(), this.vibrationData, this.gc());
        // The world is cast to WorldServer without a check here, whereas updateEventListener only
        // acts after an instanceof test.
        this.getEventListener().c((WorldServer) this.nmsEntity.dI());
    }

    /**
     * Hands the listener and the server world to the callback, and does nothing when the entity's
     * world is not a WorldServer.
     */
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> biconsumer) {
        World world = this.nmsEntity.dI();
        if (world instanceof WorldServer worldserver) {
            biconsumer.accept(this.getEventListener(), worldserver);
        }

    }

    /**
     * A non-static inner class, so every method reads the outer instance's nmsEntity.
     */
    @Data
    private class VibrationUser implements VibrationSystem.d {

        @Getter(AccessLevel.NONE)
        private final int listenerRadius = 16;
        @Getter(AccessLevel.NONE)
        private final PositionSource positionSource;

        public VibrationUser() {
            this.positionSource = new EntityPositionSource(EntityHearingAid.this.nmsEntity, EntityHearingAid.this.nmsEntity.cF());
        }

        public int a() {
            return this.listenerRadius;
        }

        public PositionSource b() {
            return this.positionSource;
        }

        /**
         * Accepts every event when the entity is not an EntityInsentient. Otherwise the mob must
         * fail both fQ and es, and the level's w_ check must pass for blockPos. The context's
         * source must then be a living entity, or a projectile whose v() is non-null;
         * canTargetEntity decides for that entity, and any other source is rejected.
         */
        public boolean a(WorldServer serverLevel, BlockPosition blockPos, GameEvent gameEvent, GameEvent.a context) {
            if (EntityHearingAid.this.nmsEntity instanceof EntityInsentient mob) {
                if (!mob.fQ() && !mob.es() && serverLevel.w_().a(blockPos)) {
                    if (context.a() instanceof EntityLiving livingEntity) {
                        return this.canTargetEntity(livingEntity);
                    } else if (context.a() instanceof IProjectile projectile) {
                        if (projectile.v() != null) {
                            return this.canTargetEntity(projectile.v());
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        /**
         * Converts the event to plugin types. Missing entities become null, and the block
         * coordinates become an AbstractVector. The sound type is the string read from the
         * registry entry for gameEvent. All of this goes to handleDetection together with the
         * outer ActiveMob.
         */
        public void a(WorldServer serverLevel, BlockPosition blockPos, GameEvent gameEvent, @Nullable Entity entity, @Nullable Entity projectile, float volume) {
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            AbstractVector sourcePosition = new AbstractVector(blockPos.u(),blockPos.v(),blockPos.w());
            AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            String soundType = BuiltInRegistries.b.b(gameEvent).a();

            handleDetection(activeMob,world,sourcePosition,sourceEntity,triggeringEntity,soundType,volume);
        }

        /**
         * Returns false for null or non-living entities. A living entity passes only if it is in
         * the same world object as the mob, passes IEntitySelector.e, is not matched by p, is not
         * of type EntityTypes.d or bi, is neither co nor es, and its cE position passes the
         * world's w_ check. The checks short-circuit in that order, so a living entity in another
         * world returns false before any later check runs.
         */
        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof EntityLiving living) {
                return EntityHearingAid.this.nmsEntity.dI() != entity.dI() ? false : (!IEntitySelector.e.test(entity) ? false : (EntityHearingAid.this.nmsEntity.p(entity) ? false : (living.ae() == EntityTypes.d ? false : (living.ae() == EntityTypes.bi ? false : (!living.co() && !living.es() ? EntityHearingAid.this.nmsEntity.dI().w_().a(living.cE()) : false)))));
            } else {
                return false;
            }
        }
    }


}
