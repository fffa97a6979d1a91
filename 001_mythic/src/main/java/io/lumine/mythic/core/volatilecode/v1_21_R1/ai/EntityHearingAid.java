/*
 * Gives a Mythic mob a vibration listener and passes the events it gets to the MobEars handling.
 * The constructor resolves the server entity behind the ActiveMob, then builds the vibration data,
 * the inner VibrationUser, and a DynamicGameEventListener around a VibrationSystem.b made from
 * this object. tick must be called repeatedly: each call runs VibrationSystem.c.a on the data and
 * user, then calls c on the listener with the entity's current world. VibrationUser holds the
 * checks and forwarding: one a method returns a boolean from entity and world checks, and the
 * other converts its arguments and calls handleDetection.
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

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;

public class EntityHearingAid implements MobEars, VibrationSystem {

    /**
     * Not final: setVibrationData can replace it, and gm returns the current value.
     */
    private VibrationSystem.a vibrationData;
    private VibrationSystem.d vibrationUser;
    /**
     * Final and built once, so updateEventListener and tick always work on the same listener.
     */
    private final DynamicGameEventListener<VibrationSystem.b> eventListener;
    private final ActiveMob activeMob;
    private final Entity nmsEntity;

    public EntityHearingAid(ActiveMob am) {
        this.activeMob = am;
        org.bukkit.entity.Entity bukkitEntity = BukkitAdapter.adapt(am.getEntity());
        // The handle comes from CraftEntity, so the ActiveMob's entity must adapt to a CraftBukkit
        // entity or the cast fails.
        this.nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        this.vibrationData = new VibrationSystem.a();
        this.vibrationUser = new VibrationUser();
        // Built after vibrationData and vibrationUser are set, from this object, which exposes
        // them through gm and gn.
        this.eventListener = new DynamicGameEventListener(new VibrationSystem.b(this));
    }

    @Override
    public void tick() {
        // The world is read again on every tick, so a mob that changes world is followed.
        VibrationSystem.c.a(nmsEntity.dO(), this.vibrationData, this.vibrationUser);
        // This cast has no check, so tick needs the entity to be in a WorldServer;
        // updateEventListener checks first instead.
        this.eventListener.c((WorldServer) nmsEntity.dO());
    }

    /**
     * Passes the listener and the server world to the caller's action, and does nothing when the
     * entity's world is not a WorldServer.
     */
    public void updateEventListener(BiConsumer<DynamicGameEventListener<?>, WorldServer> biconsumer) {
        World world = this.nmsEntity.dO();
        if (world instanceof WorldServer) {
            WorldServer serverLevel = (WorldServer)world;
            biconsumer.accept(this.eventListener, serverLevel);
        }
    }

    // Vibration data getter required by VibrationSystem
    public VibrationSystem.a gm() {
        return vibrationData;
    }

    // Vibration user getter required by VibrationSystem
    public VibrationSystem.d gn() {
        return vibrationUser;
    }

    public DynamicGameEventListener<VibrationSystem.b> getEventListener() {
        return eventListener;
    }

    public ActiveMob getActiveMob() {
        return activeMob;
    }

    public Entity getNmsEntity() {
        return nmsEntity;
    }

    /**
     * Replacing the data or user changes equals and hashCode, so don't call the setters while an
     * instance is a key in a hash-based collection.
     */
    public void setVibrationData(VibrationSystem.a vibrationData) {
        this.vibrationData = vibrationData;
    }

    public void setVibrationUser(VibrationSystem.d vibrationUser) {
        this.vibrationUser = vibrationUser;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EntityHearingAid other)) return false;
        if (!other.canEqual(this)) return false;
        Object this$vibrationData = gm();
        Object other$vibrationData = other.gm();
        if (this$vibrationData == null ? other$vibrationData != null : !this$vibrationData.equals(other$vibrationData)) return false;
        Object this$vibrationUser = gn();
        Object other$vibrationUser = other.gn();
        if (this$vibrationUser == null ? other$vibrationUser != null : !this$vibrationUser.equals(other$vibrationUser)) return false;
        Object this$eventListener = getEventListener();
        Object other$eventListener = other.getEventListener();
        if (this$eventListener == null ? other$eventListener != null : !this$eventListener.equals(other$eventListener)) return false;
        Object this$activeMob = getActiveMob();
        Object other$activeMob = other.getActiveMob();
        if (this$activeMob == null ? other$activeMob != null : !this$activeMob.equals(other$activeMob)) return false;
        Object this$nmsEntity = getNmsEntity();
        Object other$nmsEntity = other.getNmsEntity();
        if (this$nmsEntity == null ? other$nmsEntity != null : !this$nmsEntity.equals(other$nmsEntity)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof EntityHearingAid;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $vibrationData = gm();
        result = result * PRIME + ($vibrationData == null ? 43 : $vibrationData.hashCode());
        Object $vibrationUser = gn();
        result = result * PRIME + ($vibrationUser == null ? 43 : $vibrationUser.hashCode());
        Object $eventListener = getEventListener();
        result = result * PRIME + ($eventListener == null ? 43 : $eventListener.hashCode());
        Object $activeMob = getActiveMob();
        result = result * PRIME + ($activeMob == null ? 43 : $activeMob.hashCode());
        Object $nmsEntity = getNmsEntity();
        result = result * PRIME + ($nmsEntity == null ? 43 : $nmsEntity.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EntityHearingAid(vibrationData=" + gm() + ", vibrationUser=" + gn() + ", eventListener="
                + getEventListener() + ", activeMob=" + getActiveMob() + ", nmsEntity=" + getNmsEntity() + ")";
    }

    private class VibrationUser implements VibrationSystem.d {
        /**
         * Returned by a(); fixed at 16 for every instance.
         */
        private final int listenerRadius = 16;
        private final PositionSource positionSource;

        public VibrationUser() {
            // Tracks the mob's own entity, so the source moves with the mob.
            this.positionSource = new EntityPositionSource(nmsEntity, nmsEntity.cL());
        }

        @Override
        public boolean a(WorldServer serverLevel, BlockPosition blockPos, Holder<GameEvent> holder, GameEvent.a context) {
            // Entities that are not EntityInsentient get true with no checks. Mobs need fZ() and
            // ex() false and the world's C_() to accept blockPos. A living source goes to
            // canTargetEntity, a projectile passes unless its s() is this mob, and any other
            // source, null included, gets false.
            if (nmsEntity instanceof EntityInsentient) {
                EntityInsentient mob = (EntityInsentient) nmsEntity;
                if (!mob.fZ() && !mob.ex() && serverLevel.C_().a(blockPos)) {
                    if (context.a() instanceof EntityLiving) {
                        EntityLiving livingEntity = (EntityLiving) context.a();
                        return canTargetEntity(livingEntity);
                    } else if (context.a() instanceof IProjectile projectile) {
                        return projectile.s() != nmsEntity;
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
            AbstractWorld world = BukkitAdapter.adapt(serverLevel.getWorld());
            // The vector takes blockPos's u, v and w values in that order, as doubles.
            AbstractVector sourcePosition = new AbstractVector(blockPos.u(), blockPos.v(), blockPos.w());
            // Missing source or projectile entities are passed as null, not adapted.
            AbstractEntity sourceEntity = entity == null ? null : BukkitAdapter.adapt(entity.getBukkitEntity());
            AbstractEntity triggeringEntity = projectile == null ? null : BukkitAdapter.adapt(projectile.getBukkitEntity());
            // The sound type string is the a() of the key that BuiltInRegistries.a gives for the
            // holder's event.
            String soundType = BuiltInRegistries.a.b(holder.a()).a();
            handleDetection(activeMob, world, sourcePosition, sourceEntity, triggeringEntity, soundType, volume);
        }

        public boolean canTargetEntity(@Nullable Entity entity) {
            if (entity instanceof EntityLiving entityliving) {
                // Only living entities can pass. The entity must be in the mob's world, pass
                // IEntitySelector.e, and give false for s(entity). Its type must be neither
                // EntityTypes.d nor bm, cv() and ex() must be false, and the world's C_() must
                // accept its cK(). Null and non-living entities get false.
                if (nmsEntity.dO() == entity.dO() && IEntitySelector.e.test(entity) && !nmsEntity.s(entity) && entityliving.am() != EntityTypes.d && entityliving.am() != EntityTypes.bm && !entityliving.cv() && !entityliving.ex() && nmsEntity.dO().C_().a(entityliving.cK())) {
                    return true;
                }
            }

            return false;
        }

        // Listener radius getter required by VibrationSystem.d
        public int a() {
            return listenerRadius;
        }

        // Position source getter required by VibrationSystem.d
        public PositionSource b() {
            return positionSource;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof VibrationUser other)) return false;
            if (!other.canEqual(this)) return false;
            if (a() != other.a()) return false;
            Object this$positionSource = b();
            Object other$positionSource = other.b();
            if (this$positionSource == null ? other$positionSource != null : !this$positionSource.equals(other$positionSource)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof VibrationUser;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + a();
            Object $positionSource = b();
            result = result * PRIME + ($positionSource == null ? 43 : $positionSource.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "EntityHearingAid.VibrationUser(listenerRadius=" + a() + ", positionSource=" + b() + ")";
        }
    }
}
