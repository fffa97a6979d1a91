package io.lumine.mythic.api.volatilecode.handlers;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;

import java.util.Collection;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

/**
 * Version-specific block operations: fake block changes sent to players, physics and thrown
 * blocks.
 */
public interface VolatileBlockHandler {

    /**
     * Seen only by the audience; the block in the world is not changed.
     */
    void sendBlockChange(@NotNull Collection<AbstractPlayer> audience, @NotNull AbstractLocation location, @NotNull AbstractBlock block);

    /**
     * Many changes at once, each location mapped to the block shown there.
     */
    void sendMultiBlockChange(@NotNull Collection<AbstractPlayer> audience, @NotNull Map<AbstractLocation, AbstractBlock> changeMap);

    void applyPhysics(@NotNull Block target);

    void togglePowerable(@NotNull AbstractLocation location);

    void togglePowerable(@NotNull AbstractLocation location, long duration);

    /**
     * Does nothing by default.
     */
    default void togglePiston(@NotNull AbstractLocation target) {
    }

    void throwBlock(@NotNull AbstractLocation target, @NotNull Material material, @NotNull AbstractVector velocity, int duration, boolean hideSourceBlock);

    /**
     * Pushes the block at the location one block in the direction, as a piston would.
     *
     * @return true if the block moved; false by default
     */
    default boolean pushBlock(@NotNull AbstractLocation location, @NotNull AbstractDirection direction) {
        return false;
    }

    /**
     * Does nothing by default.
     */
    default void sendBlockDamaged(@NotNull Collection<AbstractPlayer> audience, @NotNull AbstractLocation location, int damage) {
    }
}
