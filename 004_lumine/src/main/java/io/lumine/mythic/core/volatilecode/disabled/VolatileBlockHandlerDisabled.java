/*
 * No-op VolatileBlockHandler: every method returns at once without sending block changes, applying
 * physics, toggling power or throwing blocks. Callers get the full interface with no effect on
 * players or the world.
 */
package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.handlers.VolatileBlockHandler;

import java.util.Collection;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

public class VolatileBlockHandlerDisabled implements VolatileBlockHandler {

    @Override
    public void sendBlockChange(@NotNull Collection<AbstractPlayer> audience, @NotNull AbstractLocation location, @NotNull AbstractBlock block) {
        // NOPE
    }

    @Override
    public void sendMultiBlockChange(@NotNull Collection<AbstractPlayer> audience, @NotNull Map<AbstractLocation, AbstractBlock> changeMap) {
        // NOPE
    }

    @Override
    public void applyPhysics(@NotNull Block target) {
        // NOPE
    }

    @Override
    public void togglePowerable(@NotNull AbstractLocation location) {
        // NOPE
    }

    /**
     * The timed overload does nothing either, so nothing is scheduled to toggle back.
     */
    @Override
    public void togglePowerable(@NotNull AbstractLocation location, long duration) {
        // NOPE
    }

    /**
     * All arguments, including duration and hideSourceBlock, are ignored, so the source block
     * stays as it is.
     */
    @Override
    public void throwBlock(@NotNull AbstractLocation target, @NotNull Material material, @NotNull AbstractVector velocity, int duration, boolean hideSourceBlock) {
        // NOPE
    }
}
