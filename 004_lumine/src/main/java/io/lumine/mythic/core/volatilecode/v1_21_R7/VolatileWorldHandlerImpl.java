package io.lumine.mythic.core.volatilecode.v1_21_R7;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.volatilecode.v1_21_R7.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v1_21_R7.virtual.VirtualDisplayBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R7.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v1_21_R7.virtual.VirtualFallingBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R7.virtual.VirtualItem;
import io.lumine.mythic.core.volatilecode.v1_21_R7.virtual.VirtualTextDisplay;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPosition;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R7.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * World queries for this server version. Entity lists come from the Bukkit world; the level's
 * entity getter, found by reflection, is handed to the async goal scans.
 */
public class VolatileWorldHandlerImpl implements VolatileWorldHandler {

    /**
     * A public no-argument WorldServer accessor whose return type is a strict subtype of
     * LevelEntityGetter (a getter that may be read off the main thread), or null if the server
     * has none.
     */
    private static Method entityGetter;
    /**
     * The accessor returning the plain LevelEntityGetter, used when there is no specialised one.
     */
    private static Method plainEntityGetter;

    static {
        // getMethods lists public methods, inherited ones included, in no fixed order, so when
        // several accessors match, which one is kept is not fixed.
        for (Method method : WorldServer.class.getMethods()) {
            // Only no-argument methods qualify, since getEntityGetter invokes the accessor with no
            // arguments.
            if (method.getParameterCount() != 0 || !LevelEntityGetter.class.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            // An exact LevelEntityGetter return type is the plain accessor; any other assignable
            // type is a strict subtype and counts as specialised.
            if (method.getReturnType() == LevelEntityGetter.class) {
                // The first match of each kind is kept; later ones are ignored.
                if (plainEntityGetter == null) {
                    plainEntityGetter = method;
                }
            } else if (entityGetter == null) {
                entityGetter = method;
            }
        }
    }

    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
    }

    /**
     * True only when the static scan found a specialised entity getter.
     */
    public static boolean hasAsyncEntityGetter() {
        return entityGetter != null;
    }

    /**
     * The level's specialised entity getter, or its plain one when there is none. Null when
     * neither accessor exists or the reflective call fails, so callers must check for null.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        // The specialised getter wins whenever both were found.
        Method getter = entityGetter != null ? entityGetter : plainEntityGetter;
        if (getter == null) {
            return null;
        }
        try {
            // The generic cast is unchecked and cannot fail here; the scan already ensured the
            // return type is a LevelEntityGetter.
            return (LevelEntityGetter<Entity>) getter.invoke(level);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius) {
        Location l = BukkitAdapter.adapt(location);
        l.getWorld().playSound(l, sound, volume, pitch);
    }

    @Override
    public Collection<AbstractEntity> getEntities(AbstractWorld world) {
        // A new list is built on every call, so callers may change it without touching the world;
        // it is a snapshot taken at the moment of the call.
        List<AbstractEntity> ret = new ArrayList<>();
        for (org.bukkit.entity.Entity entity : BukkitAdapter.adapt(world).getEntities()) {
            ret.add(BukkitAdapter.adapt(entity));
        }
        return ret;
    }

    @Override
    public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
        // Same snapshot rule as getEntities, limited to living entities.
        List<AbstractEntity> ret = new ArrayList<>();
        for (LivingEntity entity : BukkitAdapter.adapt(world).getLivingEntities()) {
            ret.add(BukkitAdapter.adapt(entity));
        }
        return ret;
    }

    @Override
    public Collection<AbstractPlayer> getPlayers(AbstractWorld world) {
        List<AbstractPlayer> ret = new ArrayList<>();
        for (Player player : BukkitAdapter.adapt(world).getPlayers()) {
            ret.add(BukkitAdapter.adapt(player));
        }
        return ret;
    }

    /**
     * The regional difficulty of the block at the location, as the level computes it.
     */
    @Override
    public float getDifficultyScale(AbstractLocation location) {
        // Block coordinates are used, so every point inside one block gives the same scale.
        BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // The Bukkit world is cast to CraftWorld to reach the server level behind it.
        WorldServer level = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        return level.d_(pos).b();
    }

    /**
     * The stand is made invisible before it is added to the world, so it is never shown visible.
     */
    @Override
    public org.bukkit.entity.Entity spawnInvisibleArmorStand(Location location) {
        return location.getWorld().spawn(location, ArmorStand.class, stand -> stand.setVisible(false));
    }

    @Override
    public PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper) {
        // Each of these factories returns a new renderer bound to the given wrapper; none is
        // cached or reused.
        return new VirtualArmorStand(wrapper);
    }

    @Override
    public PacketFallingBlock.PacketFallingBlockEntityRenderer createVirtualBlockRenderer(PacketFallingBlock wrapper) {
        return new VirtualFallingBlock(wrapper);
    }

    @Override
    public PacketItem.PacketItemEntityRenderer createVirtualItemRenderer(PacketItem wrapper) {
        return new VirtualItem(wrapper);
    }

    @Override
    public PacketBlockDisplay.PacketBlockDisplayEntityRenderer createVirtualDisplayBlockEntityRenderer(PacketBlockDisplay wrapper) {
        return new VirtualDisplayBlock(wrapper);
    }

    @Override
    public PacketItemDisplay.PacketItemDisplayEntityRenderer createVirtualDisplayItemEntityRenderer(PacketItemDisplay wrapper) {
        return new VirtualDisplayItem(wrapper);
    }

    @Override
    public PacketTextDisplay.PacketTextDisplayEntityRenderer createVirtualTextDisplayEntityRenderer(PacketTextDisplay wrapper) {
        return new VirtualTextDisplay(wrapper);
    }
}
