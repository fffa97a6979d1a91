package io.lumine.mythic.core.volatilecode;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileAIHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileBlockHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileEntityHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileItemHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileParticleHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;
import io.lumine.mythic.core.volatilecode.disabled.VolatileAIHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileEntityHandlerDisabled;
import io.lumine.mythic.core.volatilecode.disabled.VolatileItemHandlerDisabled;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileBlockHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileCompatibilityHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatilePacketHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileParticleHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileSpawningHandlerImpl;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileWorldHandlerImpl;

import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * The handler for servers on v1_21_R6, which MythicBukkit loads by this class name: the block,
 * compatibility, packet, particle, spawning and world handlers work on this version's internals;
 * the AI, entity and item handlers, which this version does not hold, are the disabled ones.
 */
public class VolatileCodeEnabled_v1_21_R6 implements VolatileCodeHandler {

    private final VolatileAIHandler aiHandler;
    private final VolatileBlockHandler blockHandler;
    private final VolatileCompatibilityHandler compatibilityHandler;
    private final VolatileEntityHandler entityHandler;
    private final VolatileItemHandler itemHandler;
    private final VolatilePacketHandler packetHandler;
    private final VolatileParticleHandler particleHandler;
    private final VolatileSpawningHandler spawningHandler;
    private final VolatileWorldHandler worldHandler;

    public VolatileCodeEnabled_v1_21_R6() {
        this.aiHandler = new VolatileAIHandlerDisabled();
        this.blockHandler = new VolatileBlockHandlerImpl(this);
        this.compatibilityHandler = new VolatileCompatibilityHandlerImpl(this);
        this.entityHandler = new VolatileEntityHandlerDisabled();
        this.itemHandler = new VolatileItemHandlerDisabled();
        this.packetHandler = new VolatilePacketHandlerImpl(this);
        this.particleHandler = new VolatileParticleHandlerImpl(this);
        this.spawningHandler = new VolatileSpawningHandlerImpl(this);
        this.worldHandler = new VolatileWorldHandlerImpl(this);
    }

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

    /**
     * Sends particles as packets, batched per tick or bundled when the configuration asks for it.
     */
    public VolatileParticleHandler getParticleHandler() {
        return particleHandler;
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
        return new CompoundTag(value);
    }

    @Override
    public void doEffectArmSwing(AbstractEntity entity) {
        if (entity == null) {
            return;
        }
        Entity bukkitEntity = entity.getBukkitEntity();
        if (bukkitEntity instanceof LivingEntity living) {
            living.swingMainHand();
        }
    }
}
