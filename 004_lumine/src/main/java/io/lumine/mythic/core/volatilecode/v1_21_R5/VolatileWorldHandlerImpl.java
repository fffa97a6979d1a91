package io.lumine.mythic.core.volatilecode.v1_21_R5;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.core.volatilecode.disabled.VolatileWorldHandlerDisabled;
import io.lumine.mythic.core.volatilecode.v1_21_R5.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v1_21_R5.virtual.VirtualDisplayBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R5.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v1_21_R5.virtual.VirtualFallingBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R5.virtual.VirtualItem;
import io.lumine.mythic.core.volatilecode.v1_21_R5.virtual.VirtualTextDisplay;

import java.lang.reflect.Method;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * World access of this server version that the async entity scan uses: the level's own entity
 * getter, found once by reflection as the public method of the level whose return type is a
 * specialised LevelEntityGetter.
 * The handler creates the packet-entity renderers this version holds; the rest answers as the disabled
 * handler.
 */
public class VolatileWorldHandlerImpl extends VolatileWorldHandlerDisabled {
    /**
     * Set at most once, in the static block; null when no public method qualifies.
     */
    private static Method entityGetter;

    static {
        // getMethods() has no fixed order, so when several methods qualify, which one wins is not
        // guaranteed; break keeps the first seen.
        for (Method method : WorldServer.class.getMethods()) {
            // Parameter count is not checked; a matching method that takes arguments makes invoke
            // throw, which getEntityGetter turns into null.
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType()) && method.getReturnType() != LevelEntityGetter.class) {
                entityGetter = method;
                break;
            }
        }
    }

    /**
     * The handler argument is not kept; all state is static.
     */
    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
    }

    /**
     * True only when the static scan found a specialised getter.
     */
    public static boolean hasAsyncEntityGetter() {
        // A false result means getEntityGetter will always return null.
        return entityGetter != null;
    }

    /**
     * The level's entity getter; null when the static scan found none or the reflective call
     * fails, so callers must check for null.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        // There is no plain LevelEntityGetter fallback here; without a specialised accessor every
        // call returns null.
        if (entityGetter == null) {
            return null;
        }
        try {
            // The cast to an Entity getter is unchecked at runtime because of erasure.
            return (LevelEntityGetter<Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Each factory returns a new renderer per call; nothing is cached.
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
