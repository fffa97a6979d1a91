/*
 * Lets the entity of an ActiveMob listen for game events through the NMS vibration system and
 * reports each accepted event in Mythic types. The object is itself the VibrationSystem: gI and gJ
 * hand out the current data and user, and the listener is built around this. tick runs vibration
 * processing for the entity's world with those two objects, then calls the listener with the same
 * world. The inner VibrationUser decides which events are accepted and passes accepted ones, with
 * the mob, to handleDetection.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai;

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

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;

@EqualsAndHashCode
@ToString
public class EntityHearingAid implements MobEars, VibrationSystem {

    /**
     * Both setters replace objects that tick, gI and gJ read on every call, so a new value takes
     * effect from the next tick.
     */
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

    public EntityHearingAid(ActiveMob am) {
        this.activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        this.vibrationData = new VibrationSystem.a();
        // nmsEntity must be assigned before this line, because the VibrationUser constructor reads
        // it to build its position source.
        this.vibrationUser = new VibrationUser();
        this.eventListener = new DynamicGameEventListener(new VibrationSystem.b(this));
    }

    @Override
    public void tick() {
        VibrationSystem.c.a(nmsEntity.ai(), this.vibrationData, this.vibrationUser);
        this.eventListener.c((WorldServer) nmsEntity.ai());
    }

    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> biconsumer) {
        World world = nmsEntity.ai();
        if (world instanceof WorldServer serverLevel) {
            biconsumer.accept(this.eventListener, serverLevel);
        }

    }

    @Override
    public VibrationSystem.a gI() {
        return this.vibrationData;
    }

    @Override
    public VibrationSystem.d gJ() {
        return this.vibrationUser;
    }

    @EqualsAndHashCode
    @ToString
    private class VibrationUser implements VibrationSystem.d {

        private final int listenerRadius;
        private final PositionSource positionSource;

        /**
         * The radius is fixed at 16 and returned by a(); the position source follows nmsEntity.
         */
        public VibrationUser() {
            this.listenerRadius = 16;
            this.positionSource = new EntityPositionSource(nmsEntity, nmsEntity.cW());
        }

        @Override
        public boolean a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder, GameEvent.a context) {
            if (nmsEntity instanceof EntityInsentient mob) {
                if (!mob.gw() && !mob.eM() && serverLevel.F_().a(blockPos)) {
                    if (context.a() instanceof EntityLiving livingEntity) {
                        return canTargetEntity(livingEntity);
                    } else if (context.a() instanceof IProjectile projectile) {
                        if (projectile.ah_() != null) {
                            return canTargetEntity(projectile.ah_());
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

        @Override
        public void a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder, @Nullable Entity entity, @Nullable Entity projectile, float volume) {
            final AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            final AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
            final AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            final AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            final String soundType = BuiltInRegistries.a.b((GameEvent)holder.a()).a();
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
        }

        /**
         * A null or non-living entity returns false; otherwise every condition must hold,
         * including sharing the very same world object as nmsEntity (compared with ==) and a type
         * other than EntityTypes.g and EntityTypes.bI.
         */
        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof EntityLiving entityliving) {
                if (nmsEntity.ai() == entity.ai() && IEntitySelector.e.test(entity) && !nmsEntity.t(entity)
                        && entityliving.ap() != EntityTypes.g && entityliving.ap() != EntityTypes.bI &&
                        !entityliving.cG() && !entityliving.eM()
                        && nmsEntity.ai().F_().a(entityliving.cV())) {
                    return true;
                }
            }
            return false;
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
