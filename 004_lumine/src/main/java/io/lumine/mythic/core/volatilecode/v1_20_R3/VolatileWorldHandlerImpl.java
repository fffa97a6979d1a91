package io.lumine.mythic.core.volatilecode.v1_20_R3;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.core.volatilecode.disabled.VolatileWorldHandlerDisabled;
import io.lumine.mythic.core.volatilecode.v1_20_R3.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v1_20_R3.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v1_20_R3.virtual.VirtualFallingBlock;

import java.lang.reflect.Method;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * World access for this server version: the level's entity getter, found once by reflection, which
 * the async goal scans read from worker threads.
 * The handler creates the packet-entity renderers this version holds; the rest answers as the disabled
 * handler.
 */
public class VolatileWorldHandlerImpl extends VolatileWorldHandlerDisabled {
    private static Method entityGetter;

    static {
        // A public method of the level that returns a specialised LevelEntityGetter (not the
        // interface itself) is the getter that can be read off the main thread.
        for (Method method : WorldServer.class.getMethods()) {
            // There is no parameter-count check and no plain-getter fallback. The first match in
            // getMethods() order, which is not fixed, is kept and the scan stops.
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType()) && method.getReturnType() != LevelEntityGetter.class) {
                entityGetter = method;
                break;
            }
        }
    }

    /**
     * The code handler argument is not used.
     */
    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
    }

    /**
     * Whether the static scan found the specialised getter.
     */
    public static boolean hasAsyncEntityGetter() {
        return entityGetter != null;
    }

    /**
     * The level's specialised entity getter. Null when there is none or the reflective call fails,
     * so callers fall back to their synchronous scan.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        if (entityGetter == null) {
            return null;
        }
        try {
            // The method is invoked with no arguments, so a match that takes parameters throws
            // here; that is swallowed and gives null.
            return (LevelEntityGetter<Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Only armor stand, falling block and item display renderers are overridden; each call returns
     * a new renderer for its wrapper.
     */
    @Override
    public PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper) {
        return new VirtualArmorStand(wrapper);
    }

    @Override
    public PacketFallingBlock.PacketFallingBlockEntityRenderer createVirtualBlockRenderer(PacketFallingBlock wrapper) {
        return new VirtualFallingBlock(wrapper);
    }

    @Override
    public PacketItemDisplay.PacketItemDisplayEntityRenderer createVirtualDisplayItemEntityRenderer(PacketItemDisplay wrapper) {
        return new VirtualDisplayItem(wrapper);
    }
}
