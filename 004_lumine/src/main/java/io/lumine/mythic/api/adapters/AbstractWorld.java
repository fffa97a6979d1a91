package io.lumine.mythic.api.adapters;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A world, adapted from the platform. Two adapters of the same world are equal.
 */
public interface AbstractWorld {

    String getName();

    UUID getUniqueId();

    boolean isLoaded();

    /**
     * x and z are chunk coordinates, as in getEntitiesInChunk. An unloaded chunk reads as 0 there,
     * so check this first to tell an empty chunk from one that is not loaded.
     */
    boolean isChunkLoaded(int x, int z);

    /**
     * The number of entities in the loaded chunk; 0 when the chunk is not loaded.
     */
    int getEntitiesInChunk(int x, int z);

    /**
     * A list of adapted players, separate from the entity collections below.
     */
    List<AbstractPlayer> getPlayers();

    Collection<AbstractEntity> getEntities();

    Collection<AbstractEntity> getLivingEntities();

    /**
     * Entities within the horizontal radius of the location.
     */
    Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius);

    /**
     * The two-argument form, keeping only the entities the predicate accepts.
     */
    Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Predicate<AbstractEntity> predicate);

    int getMinHeight();

    int getMaxHeight();

    AbstractLocation getSpawnLocation();

    long getTime();

    long getFullTime();

    boolean hasStorm();

    boolean isThundering();

    int getSpawnLimit(String category);

    int getMonsterSpawnLimit();

    /**
     * The players whose squared distance to the location is at most radiusSquared.
     */
    Collection<AbstractPlayer> getPlayersInRadius(AbstractLocation location, double radiusSquared);

    byte getLightLevel(AbstractLocation location);

    byte getLightLevelFromBlocks(AbstractLocation location);

    byte getLightLevelFromSky(AbstractLocation location);

    /**
     * The top of the highest block in the column of the location.
     */
    AbstractLocation getHighestBlock(AbstractLocation location);

    /**
     * The nearest place to stand on within the tolerance (in blocks, up or down) of the location:
     * a passable block above a solid one. Empty when there is none.
     */
    Optional<AbstractLocation> getSurfaceLocation(AbstractLocation location, int tolerance);

    /**
     * An explosion of the power at the location; power 0 only shows and sounds it.
     */
    void createExplosion(AbstractLocation location, float power);
}
