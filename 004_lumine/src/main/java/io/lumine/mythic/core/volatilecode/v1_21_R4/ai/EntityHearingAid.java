/*
 * Lets an ActiveMob react to game-event vibrations through the server's vibration system. The
 * constructor resolves the mob's server-side entity, creates vibration data and a listener user,
 * and wraps this object in a dynamic listener. tick() advances the vibration state and then
 * refreshes that listener in the entity's world. updateEventListener runs a caller's action on the
 * listener only when the world is a server level. The inner user decides which events count and
 * passes accepted ones to handleDetection with the position, the entities, the event name and the
 * volume.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai;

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

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;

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
    private final Entity nmsEntity;

    public EntityHearingAid(ActiveMob mob) {
        this.activeMob = mob;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(mob.getEntity());
        // The cast requires the adapted entity to be a CraftBukkit entity; any other
        // implementation throws ClassCastException.
        this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        this.vibrationData = new VibrationSystem.a();
        // nmsEntity must already be set at this point, because the VibrationUser constructor
        // builds its position source from it.
        this.vibrationUser = new VibrationUser();
        // The listener wraps this object, so it reaches the data and user through gw() and gx().
        this.eventListener = new DynamicGameEventListener<>(new VibrationSystem.b(this));
    }

    public void tick() {
        // The world is cast to WorldServer with no check, so tick() must only run while the entity
        // is in a server level.
        VibrationSystem.c.a(this.nmsEntity.dV(), this.vibrationData, this.vibrationUser);
        ((DynamicGameEventListener<?>) this.eventListener).c((WorldServer) this.nmsEntity.dV());
    }

    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> action) {
        World world = this.nmsEntity.dV();

        // For any other kind of world the action is skipped silently.
        if (world instanceof WorldServer) {
            WorldServer serverLevel = (WorldServer) world;
            action.accept(this.eventListener, serverLevel);
        }

    }

    @Override
    public VibrationSystem.a gw() {
        return this.vibrationData;
    }

    @Override
    public VibrationSystem.d gx() {
        return this.vibrationUser;
    }

    @EqualsAndHashCode
    @ToString
    private class VibrationUser implements VibrationSystem.d {
        /**
         * The fixed radius of 16 is returned by a().
         */
        private final int listenerRadius = 16;
        private final PositionSource positionSource;

        public VibrationUser() {
            // The position source follows the live entity and uses the value from its cS() as the
            // second argument.
            this.positionSource = new EntityPositionSource(EntityHearingAid.this.nmsEntity,
                    EntityHearingAid.this.nmsEntity.cS());
        }

        @Override
        public boolean a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder,
                GameEvent.a context) {
            // An entity that is not an EntityInsentient accepts every event, since that branch
            // returns true.
            if (EntityHearingAid.this.nmsEntity instanceof EntityInsentient) {
                EntityInsentient mob = (EntityInsentient) EntityHearingAid.this.nmsEntity;
                // The event is rejected when gj() or eH() is true, or when the world's E_() check
                // fails for the event position.
                if (!mob.gj() && !mob.eH() && serverLevel.E_().a(blockPos)) {
                    if (context.a() instanceof EntityLiving) {
                        EntityLiving livingEntity = (EntityLiving) context.a();
                        return this.canTargetEntity(livingEntity);
                    } else {
                        // For a projectile, the check applies to the entity from its p(). A
                        // projectile without one is rejected, as is any source that is neither
                        // living nor a projectile.
                        if (context.a() instanceof IProjectile) {
                            IProjectile projectile = (IProjectile) context.a();
                            if (projectile.p() != null) {
                                return this.canTargetEntity(projectile.p());
                            }

                            return false;
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        public void a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder,
                @Nullable Entity entity, @Nullable Entity projectile, float volume) {
            AbstractWorld world = BukkitAdapter.adapt(((World) serverLevel).getWorld());
            // The event's block coordinates become the source vector; each null entity argument
            // stays null after adapting.
            AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
            AbstractEntity sourceEntity = entity == null ? null
                    : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null
                    : BukkitAdapter.adapt(projectile.getBukkitEntity());
            // The sound type string comes from the built-in registry entry for the event.
            String soundType = BuiltInRegistries.a.b((GameEvent) holder.a()).a();
            EntityHearingAid.this.handleDetection(EntityHearingAid.this.activeMob, world, sourcePosition, sourceEntity,
                    triggeringEntity, soundType, volume);
        }

        public boolean canTargetEntity(@Nullable Entity entity) {
            // Returns false for null or non-living entities. Otherwise it needs all of these: the
            // same world as the listener, a pass from IEntitySelector.e, s() false against it,
            // neither excluded entity type, cC() and eH() false, and an accepted position in the
            // world's E_() check.
            return entity instanceof EntityLiving && (EntityHearingAid.this.nmsEntity.dV() == entity.dV()
                    && IEntitySelector.e.test(entity)
                    && !EntityHearingAid.this.nmsEntity.s(entity)
                    && ((EntityLiving) entity).an() != EntityTypes.g
                    && ((EntityLiving) entity).an() != EntityTypes.bH
                    && !((EntityLiving) entity).cC()
                    && !((EntityLiving) entity).eH()
                    && EntityHearingAid.this.nmsEntity.dV().E_().a(entity.cR()));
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
