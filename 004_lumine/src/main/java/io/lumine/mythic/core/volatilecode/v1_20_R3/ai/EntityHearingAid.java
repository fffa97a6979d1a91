/*
 * Gives a mob vibration listening by implementing VibrationSystem around its native entity. The
 * constructor gets the native entity from the ActiveMob through the Bukkit CraftEntity handle. It
 * then builds the vibration data, the inner VibrationUser, and a DynamicGameEventListener that
 * wraps a VibrationSystem.b tied to this object. tick advances the vibration state with that data
 * and user, then hands the listener the entity's world. The VibrationUser decides which events are
 * accepted and turns accepted ones into Bukkit-side values for handleDetection.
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
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.EntityPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;

/**
 * EntityHearingAid provides ears to mobs that don't normally have them.
 * This class should only be instantiated when needed.
 *
 * For reference:
 * VibrationSystem.a = Data
 * VibrationSystem.b = Listener
 * VibrationSystem.d = Vibration User
 */
@Data
public class EntityHearingAid implements MobEars, VibrationSystem {
    @Getter(AccessLevel.NONE)
    private VibrationSystem.a vibrationData;
    @Getter(AccessLevel.NONE)
    private VibrationSystem.d vibrationUser;
    private final DynamicGameEventListener<VibrationSystem.b> eventListener;
    private final ActiveMob activeMob;
    private final net.minecraft.world.entity.Entity nmsEntity;

    public EntityHearingAid(ActiveMob am) {
        this.activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        // The cast requires the Bukkit entity to be a CraftEntity; any other implementation throws
        // ClassCastException here.
        this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();

        this.vibrationData = new VibrationSystem.a();
        this.vibrationUser = new VibrationUser();
        this.eventListener = new DynamicGameEventListener<VibrationSystem.b>(new VibrationSystem.b(this));
    }

    @Override
    public void tick() {
        VibrationSystem.c.a(nmsEntity.dM(), this.vibrationData, this.vibrationUser);
        this.eventListener.c((WorldServer) nmsEntity.dM());
    }

    /**
     * The consumer receives the same listener instance that tick() updates, so whatever it does
     * applies to the listener in use; for a world that is not a WorldServer the consumer is never
     * called.
     */
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> consumer) {
        net.minecraft.world.level.World world = nmsEntity.dM();

        // We only care to update the event listener for Server Worlds
        if (world instanceof WorldServer) {
            WorldServer serverLevel = (WorldServer) world;
            consumer.accept(eventListener, serverLevel);
        }
    }

    @Override
    public VibrationSystem.a gg() {
        return vibrationData;
    }

    @Override
    public VibrationSystem.d gh() {
        return vibrationUser;
    }

    @EqualsAndHashCode
    @ToString
    private class VibrationUser implements VibrationSystem.d {
        /**
         * Returned unchanged by a(); fixed at 16 with no configuration path.
         */
        private final int listenerRadius = 16;
        private final PositionSource positionSource;

        public VibrationUser() {
            // The position source is built from the host entity itself, with nmsEntity.cI() as its
            // second argument.
            positionSource = new EntityPositionSource(nmsEntity, nmsEntity.cI());
        }

        @Override
        public boolean a(WorldServer serverLevel, BlockPosition blockPos, GameEvent gameEvent, GameEvent.a context) {
            // The else binds to the inner if. For an EntityInsentient host, the method returns
            // false if fU() or ew() is true, or if serverLevel.D_().a(blockPos) is false.
            // Otherwise a living source is judged by canTargetEntity, a projectile by the entity
            // from its w() (false when that is null), and any other source returns false.
            if (nmsEntity instanceof EntityInsentient mob)
                if (!mob.fU() && !mob.ew() &&
                    serverLevel.D_().a(blockPos)) {
                    if (context.a() instanceof EntityLiving livingEntity)
                        return canTargetEntity(livingEntity);
                    else if (context.a() instanceof IProjectile projectile) {
                        if (projectile.w() != null)
                            return canTargetEntity(projectile.w());
                        else return false;
                    }
                    else return false;
                }
            else return false;
            
            // Reached only when the host is not an EntityInsentient, since every path inside the
            // outer if returns.
            return true;
        }

        @Override
        public void a(WorldServer serverLevel, BlockPosition blockPos, GameEvent gameEvent, @Nullable Entity entity, @Nullable Entity projectile, float volume) {
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
            AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt((org.bukkit.entity.Entity) entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt((org.bukkit.entity.Entity) projectile.getBukkitEntity());
            // The sound type is a string read from the game event's entry in BuiltInRegistries.a;
            // the source and triggering entities stay null when the matching argument is null.
            String soundType = BuiltInRegistries.a.b(gameEvent).a();

            // The entity argument becomes the source entity and the projectile argument the
            // triggering entity.
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
        }

        /**
         * Returns true only when all nine checks pass, evaluated left to right with short-circuit.
         * A null entity fails the first instanceof, so nothing after it runs, and the world
         * comparison is by reference.
         */
        public boolean canTargetEntity(@Nullable Entity entity) {
            return entity instanceof EntityLiving entityliving &&
                        nmsEntity.dM() == entity.dM() &&
                        IEntitySelector.e.test(entity) &&
                        !nmsEntity.s(entity) &&
                        entityliving.ai() != EntityTypes.d &&
                        entityliving.ai() != EntityTypes.bj &&
                        !entityliving.cr() &&
                        !entityliving.ew() &&
                        nmsEntity.dM().D_().a(entityliving.cH());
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
