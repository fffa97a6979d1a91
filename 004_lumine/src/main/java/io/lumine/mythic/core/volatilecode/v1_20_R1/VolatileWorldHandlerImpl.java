package io.lumine.mythic.core.volatilecode.v1_20_R1;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.core.volatilecode.disabled.VolatileWorldHandlerDisabled;
import io.lumine.mythic.core.volatilecode.v1_20_R1.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v1_20_R1.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v1_20_R1.virtual.VirtualFallingBlock;
import io.lumine.mythic.core.volatilecode.v1_20_R1.virtual.VirtualItem;
import io.lumine.mythic.core.volatilecode.v1_20_R1.virtual.VirtualTextDisplay;

import java.lang.reflect.Method;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * The world handler's access to a level's entity getter, as the async goal scans use it.
 * The handler creates the packet-entity renderers this version holds; the rest answers as the disabled
 * handler.
 */
public class VolatileWorldHandlerImpl extends VolatileWorldHandlerDisabled {

    // Accessor on WorldServer returning a specialised LevelEntityGetter, if the server provides one
    private static Method entityGetter;
    // Accessor on WorldServer returning the plain LevelEntityGetter
    private static Method plainEntityGetter;

    static {
        // Picks the first public WorldServer method without parameters whose return type is a
        // strict subtype of LevelEntityGetter, and the first one returning LevelEntityGetter
        // itself. getMethods() returns methods in no fixed order, so if several match, which one
        // is chosen is not fixed. If none match, the field stays null.
        for (Method method : WorldServer.class.getMethods()) {
            // The zero-parameter check keeps out methods that need arguments, since
            // getEntityGetter invokes the chosen method with the level alone.
            if (method.getParameterCount() != 0 || !LevelEntityGetter.class.isAssignableFrom(method.getReturnType()))
                continue;

            // An exact LevelEntityGetter return type marks the plain getter, kept only as a
            // fallback; it never makes hasAsyncEntityGetter true.
            if (method.getReturnType() == LevelEntityGetter.class) {
                if (plainEntityGetter == null)
                    plainEntityGetter = method;
                continue;
            }

            // Only a strictly narrower return type counts as the specialised getter.
            if (entityGetter == null)
                entityGetter = method;
        }
    }

    /**
     * The code handler argument is not used; this handler keeps no per-instance state.
     */
    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
    }

    /**
     * True only when the static scan found a specialised getter.
     */
    public static boolean hasAsyncEntityGetter() {
        return entityGetter != null;
    }

    /**
     * Without a specialised getter this falls back to the level's plain getter. Any throwable from
     * the reflective call, or no getter at all, yields null rather than an exception, so callers
     * must check for null.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        // The specialised getter is always preferred. A non-null result does not show which getter
        // produced it, so use hasAsyncEntityGetter for that.
        Method getter = entityGetter != null ? entityGetter : plainEntityGetter;
        if (getter == null)
            return null;

        try {
            // The cast is unchecked: only the returned object's declared type is known, not its
            // element type.
            return (LevelEntityGetter<Entity>) getter.invoke(level);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Each create method returns a new renderer bound to its wrapper; none are cached here.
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
    public PacketItem.PacketItemEntityRenderer createVirtualItemRenderer(PacketItem wrapper) {
        return new VirtualItem(wrapper);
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
