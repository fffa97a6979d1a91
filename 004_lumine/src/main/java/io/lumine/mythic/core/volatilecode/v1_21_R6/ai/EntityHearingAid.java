/*
 * Lets an ActiveMob's entity hear game-event vibrations by implementing the server's
 * VibrationSystem directly. The constructor resolves the server entity once and creates the
 * vibration data, a VibrationUser and a dynamic listener built around this object. Each tick
 * advances the vibration system with the current data and user, then passes the entity's world to
 * the listener. VibrationUser decides which vibrations to accept and converts each accepted one to
 * Mythic adapter types before passing it, with the ActiveMob, to handleDetection.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai;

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

import org.bukkit.craftbukkit.v1_21_R6.entity.CraftEntity;

@ToString
@EqualsAndHashCode
public class EntityHearingAid implements MobEars, VibrationSystem {

    /**
     * Both fields can be replaced through the Lombok setters; tick, gJ and gK read the current
     * values, so a replacement is used from the next tick on.
     */
    @Setter private VibrationSystem.a vibrationData; // Data
    @Setter private VibrationSystem.d vibrationUser; // User
    @Getter private final DynamicGameEventListener<VibrationSystem.b> eventListener;
    @Getter private final ActiveMob activeMob;
    @Getter
    private final Entity nmsEntity;

    public EntityHearingAid(ActiveMob am) {
        this.activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        // The adapted entity must be a CraftEntity or the cast fails; its handle is resolved once
        // and kept for the life of this object.
        this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        this.vibrationData = new a();
        this.vibrationUser = new VibrationUser();

        this.eventListener = new DynamicGameEventListener(new b(this));

    }

    @Override
    public void tick() {
        VibrationSystem.c.a(this.nmsEntity.an(), this.vibrationData, this.vibrationUser);
        // Unlike updateEventListener, this casts the world without checking it, so tick requires
        // the entity to be in a WorldServer.
        this.eventListener.c((WorldServer) this.nmsEntity.an());
    }

    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> action) {
        World world = this.nmsEntity.an();
        // The action runs only when the world is a WorldServer; for any other world the call does
        // nothing.
        if (world instanceof WorldServer serverLevel) {
            action.accept(eventListener, serverLevel);
        }
    }

    // vibration data
    public VibrationSystem.a gJ() {
        return this.vibrationData;
    }

    // vibration user
    public VibrationSystem.d gK() {
        return this.vibrationUser;
    }

    @ToString
    @EqualsAndHashCode
    private class VibrationUser implements VibrationSystem.d {

        private final int listenerRadius = 16;
        private final PositionSource positionSource;

        public VibrationUser() {
            // The position source is created once per user, from the entity and its df() value,
            // and b() returns that same instance.
            this.positionSource = new EntityPositionSource(EntityHearingAid.this.nmsEntity, EntityHearingAid.this.nmsEntity.df());
        }

        // listener radius
        public int a() {
            return this.listenerRadius;
        }

        // position source
        public PositionSource b() {
            return this.positionSource;
        }

        // can receive vibration
        public boolean a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder, GameEvent.a context) {
            // Entities that are not EntityInsentient accept every vibration. For an insentient
            // entity, gx() and eV() must both be false and the level check on blockPos must pass
            // before the source is examined.
            if (EntityHearingAid.this.nmsEntity instanceof EntityInsentient mob) {
                if (!mob.gx() && !mob.eV() && serverLevel.u().a(blockPos)) {
                    // A living source is checked directly; a projectile is judged by its ai_()
                    // entity and rejected when that is null; any other source, or none at all, is
                    // rejected.
                    if (context.a() instanceof EntityLiving livingEntity) {
                        return this.canTargetEntity(livingEntity);
                    } else if (context.a() instanceof IProjectile projectile) {
                        if (projectile.ai_() != null) {
                            return this.canTargetEntity(projectile.ai_());
                        }

                        return false;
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

        // receive vibration
        public void a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder, @Nullable Entity entity, @Nullable Entity projectile, float volume) {
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            // The block coordinates become the source position, and a null entity or projectile
            // stays null instead of being adapted.
            AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
            AbstractEntity sourceEntity = (entity == null) ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = (projectile == null) ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            // The sound type is the string looked up through BuiltInRegistries for the event that
            // holder holds.
            String soundType = BuiltInRegistries.a.b(holder.a()).a();
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
        }

        public boolean canTargetEntity(@Nullable Entity entity) {
            // A null or non-living entity fails the instanceof and is rejected. A living one must
            // pass all eight checks: it is in the same level as the hearing entity, passes the
            // IEntitySelector.e test, gives false for t(), is neither excluded EntityTypes
            // constant, gives false for cP() and eV(), and passes the u().a() level check on its
            // de() value.
            if (entity instanceof EntityLiving livingEntity) {
                return EntityHearingAid.this.nmsEntity.an() == entity.an()
                        && IEntitySelector.e.test(entity)
                        && !EntityHearingAid.this.nmsEntity.t(entity)
                        && livingEntity.ax() != EntityTypes.h
                        && livingEntity.ax() != EntityTypes.bL
                        && !livingEntity.cP()
                        && !livingEntity.eV()
                        && EntityHearingAid.this.nmsEntity.an().u().a(livingEntity.de());
            }
            return false;
        }
    }


}
