/*
 * Lets a mob hear vibration game events by implementing the vanilla VibrationSystem with its own
 * Data, a VibrationUser that filters vibrations, and a DynamicGameEventListener wrapping a
 * Listener built on this object. tick must be called regularly: it advances the vibration Ticker
 * and moves the listener to follow the entity within its level. Each accepted vibration has its
 * world, position and entities converted to the plugin's adapter types. It is then passed to
 * handleDetection, together with the event's registry path as the sound type.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai;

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

import org.bukkit.craftbukkit.entity.CraftEntity;

/**
 * Lombok generates getVibrationData and getVibrationUser from the fields below, which is how the
 * VibrationSystem accessors are provided.
 */
@lombok.Data
public class EntityHearingAid implements MobEars, VibrationSystem {
    private Data vibrationData;
    private User vibrationUser;
    private final DynamicGameEventListener<Listener> eventListener;

    private final ActiveMob activeMob;
    private final Entity nmsEntity;

    public EntityHearingAid(ActiveMob am) {
        this.activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        // Assumes the Bukkit entity is a CraftEntity; any other implementation makes this cast
        // throw.
        this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        this.vibrationData = new Data();
        this.vibrationUser = new VibrationUser();
        // The Listener wraps this whole system, so vibrations it picks up are routed through
        // vibrationUser and tracked in vibrationData.
        this.eventListener = new DynamicGameEventListener<Listener>(new Listener(this));
    }

    @Override
    public void tick() {
        Ticker.tick(this.nmsEntity.level(), this.vibrationData, this.vibrationUser);
        // Casts without checking, so tick requires the entity to be in a ServerLevel;
        // updateEventListener checks instead.
        this.eventListener.move((net.minecraft.server.level.ServerLevel) this.nmsEntity.level());
    }

    /**
     * Hands the listener and the entity's level to the caller, for example to register or
     * unregister it. Nothing happens when the level is not a ServerLevel.
     */
    public void updateEventListener(BiConsumer<net.minecraft.world.level.gameevent.DynamicGameEventListener<?>, ServerLevel> biconsumer) {
        Level world = this.nmsEntity.level();
        if (world instanceof net.minecraft.server.level.ServerLevel nmsWorld) {
            biconsumer.accept(this.eventListener, nmsWorld);
        }

    }

    /**
     * Receives vibrations at the mob's eye position and forwards them to the mob's detection handling.
     */
    @lombok.Data
    private class VibrationUser implements User {
        /**
         * Final field with a Lombok getter, which supplies the User's listener radius of 16
         * blocks.
         */
        private final int listenerRadius = 16;
        private final PositionSource positionSource;

        public VibrationUser() {
            // Vibrations are located relative to the entity's eyes, not its feet.
            this.positionSource = new EntityPositionSource(EntityHearingAid.this.nmsEntity, EntityHearingAid.this.nmsEntity.getEyeHeight());
        }

        @Override
        public boolean canReceiveVibration(ServerLevel serverLevel, BlockPos blockPos, Holder<GameEvent> holder, GameEvent.Context context) {
            // Entities that are not Mobs accept every vibration. Mobs reject vibrations while they
            // have no AI, are dying, or when the origin lies outside the world border.
            if (EntityHearingAid.this.nmsEntity instanceof Mob) {
                Mob mobEntity = (Mob) EntityHearingAid.this.nmsEntity;
                if (!mobEntity.isNoAi() && !mobEntity.isDeadOrDying() && serverLevel.getWorldBorder().isWithinBounds(blockPos)) {
                    // A living source must be targetable. A projectile is judged by its owner, and
                    // ownerless projectiles are ignored, as are all other sources, including none.
                    if (context.sourceEntity() instanceof LivingEntity) {
                        LivingEntity entityliving = (LivingEntity) context.sourceEntity();

                        return this.canTargetEntity(entityliving);
                    } else if (context.sourceEntity() instanceof Projectile) {
                        Projectile iprojectile = (Projectile) context.sourceEntity();

                        return iprojectile.getOwner() != null ? this.canTargetEntity(iprojectile.getOwner()) : false;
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

        @Override
        public void onReceiveVibration(ServerLevel world, BlockPos blockposition, Holder<GameEvent> event, @Nullable Entity sourceEntity, @Nullable Entity entity, float distance) {
            ServerLevel nmsWorld = world;
            io.lumine.mythic.api.adapters.AbstractWorld bukkitWorld = BukkitAdapter.adapt(nmsWorld.getWorld());
            AbstractVector sourcePosition = new AbstractVector(blockposition.getX(), blockposition.getY(), blockposition.getZ());
            // The source and triggering entities can each be null, so each is adapted only when
            // present.
            AbstractEntity sourceEntityBukk = sourceEntity == null ? null : BukkitAdapter.adapt(sourceEntity.getBukkitEntity());
            AbstractEntity triggeringEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            // Uses only the path of the event's registry key. For example, the key
            // "minecraft:step" becomes "step".
            String soundType = BuiltInRegistries.GAME_EVENT.getKey(event.value()).getPath();

            EntityHearingAid.this.handleDetection(EntityHearingAid.this.activeMob, bukkitWorld, sourcePosition, sourceEntityBukk, triggeringEntity, soundType, distance);

        }

        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof LivingEntity) {
                LivingEntity entityliving = (LivingEntity) entity;

                // The entity must be in the same level and not in creative or spectator mode. It
                // must also not be allied, not an armor stand or warden, not invulnerable, not
                // dying, and have its bounding box inside the world border.
                return EntityHearingAid.this.nmsEntity.level() == entity.level() && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity) && !EntityHearingAid.this.nmsEntity.isAlliedTo(entity) && entityliving.getType() != EntityType.ARMOR_STAND && entityliving.getType() != EntityType.WARDEN && !entityliving.isInvulnerable() && !entityliving.isDeadOrDying() && EntityHearingAid.this.nmsEntity.level().getWorldBorder().isWithinBounds(entityliving.getBoundingBox());
            } else {
                return false;
            }
        }
    }
}
