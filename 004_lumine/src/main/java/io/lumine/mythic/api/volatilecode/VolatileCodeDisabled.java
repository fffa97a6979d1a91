/*
 * Supplies a VolatileCodeHandler built from the Disabled handler classes, one each for AI, blocks,
 * compatibility, entities, items, packets, spawning and worlds. Each handler is created once with
 * the instance and returned by its getter, so every caller shares that same object and any state
 * it keeps. The two operations implemented here need no version code. One builds a plain
 * CompoundTag, and the other swings an arm through Bukkit's LivingEntity.
 */
package io.lumine.mythic.api.volatilecode;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.volatilecode.handlers.VolatileAIHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileBlockHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileEntityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileItemHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;
import io.lumine.mythic.core.volatilecode.disabled.VolatileAIHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileBlockHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileCompatibilityHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileEntityHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileItemHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatilePacketHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileSpawningHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileWorldHandlerDisabled;

import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * The handler used when no version module matches the server: each handler does what the Bukkit
 * API allows and nothing where the operation needs the server's internals.
 */
public class VolatileCodeDisabled implements VolatileCodeHandler {

    /**
     * Built once per instance; the getters below return these same objects on every call.
     */
    private final VolatileAIHandler aiHandler = new VolatileAIHandlerDisabled();
    private final VolatileBlockHandler blockHandler = new VolatileBlockHandlerDisabled();
    private final VolatileCompatibilityHandler compatibilityHandler = new VolatileCompatibilityHandlerDisabled();
    private final VolatileEntityHandler entityHandler = new VolatileEntityHandlerDisabled();
    private final VolatileItemHandler itemHandler = new VolatileItemHandlerDisabled();
    private final VolatilePacketHandler packetHandler = new VolatilePacketHandlerDisabled();
    private final VolatileSpawningHandler spawningHandler = new VolatileSpawningHandlerDisabled();
    private final VolatileWorldHandler worldHandler = new VolatileWorldHandlerDisabled();

    @Override
    public VolatileAIHandler getAIHandler() {
        return aiHandler;
    }

    @Override
    public VolatileBlockHandler getBlockHandler() {
        return blockHandler;
    }

    @Override
    public VolatileCompatibilityHandler getCompatibilityHandler() {
        return compatibilityHandler;
    }

    @Override
    public VolatileEntityHandler getEntityHandler() {
        return entityHandler;
    }

    @Override
    public VolatileItemHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    public VolatilePacketHandler getPacketHandler() {
        return packetHandler;
    }

    @Override
    public VolatileSpawningHandler getSpawningHandler() {
        return spawningHandler;
    }

    @Override
    public VolatileWorldHandler getWorldHandler() {
        return worldHandler;
    }

    @Override
    public CompoundTag createCompoundTag(Map<String, Tag> value) {
        // Wraps the map in a plain CompoundTag, with no version-specific conversion.
        return new CompoundTag(value);
    }

    @Override
    public void doEffectArmSwing(AbstractEntity entity) {
        // A null entity is skipped instead of failing.
        if (entity == null) {
            return;
        }
        Entity bukkitEntity = entity.getBukkitEntity();
        // Only living entities have a main hand to swing; any other entity is left unchanged.
        if (bukkitEntity instanceof LivingEntity living) {
            living.swingMainHand();
        }
    }
}
