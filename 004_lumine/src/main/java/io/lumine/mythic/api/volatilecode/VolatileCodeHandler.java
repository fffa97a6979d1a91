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
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.Tag;

import java.util.Map;

/**
 * The code that depends on the server version, split into handlers. MythicBukkit picks the
 * implementation named after the server's NMS version, or VolatileCodeDisabled.
 */
public interface VolatileCodeHandler {

    /**
     * The plugin the handlers work for.
     */
    static MythicBukkit getPlugin() {
        // Static, so handlers can reach the plugin without holding a reference to it.
        return MythicBukkit.inst();
    }

    /**
     * Each getter returns one area of version-specific code; VolatileCodeDisabled gives the same
     * instance on every call.
     */
    VolatileAIHandler getAIHandler();

    VolatileBlockHandler getBlockHandler();

    VolatileCompatibilityHandler getCompatibilityHandler();

    VolatileEntityHandler getEntityHandler();

    VolatileItemHandler getItemHandler();

    VolatilePacketHandler getPacketHandler();

    VolatileSpawningHandler getSpawningHandler();

    VolatileWorldHandler getWorldHandler();

    /**
     * A compound holding the tags, of the kind the version's item and entity handlers read.
     */
    CompoundTag createCompoundTag(Map<String, Tag> value);

    /**
     * Plays the arm swing of the entity to the players that see it.
     */
    void doEffectArmSwing(AbstractEntity entity);
}
