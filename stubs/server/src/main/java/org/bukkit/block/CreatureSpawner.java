// Stand-in for the server API (org.bukkit.block.CreatureSpawner): a spawner's type, timing and range.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.spawner.SpawnerEntry;
import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends TileState {

    EntityType getSpawnedType();

    void setSpawnedType(EntityType type);

    int getDelay();

    void setDelay(int delay);

    int getMinSpawnDelay();

    void setMinSpawnDelay(int delay);

    int getMaxSpawnDelay();

    void setMaxSpawnDelay(int delay);

    int getSpawnCount();

    void setSpawnCount(int spawnCount);

    int getMaxNearbyEntities();

    void setMaxNearbyEntities(int maxNearbyEntities);

    int getRequiredPlayerRange();

    void setRequiredPlayerRange(int requiredPlayerRange);

    int getSpawnRange();

    void setSpawnRange(int spawnRange);


    void addPotentialSpawn(SpawnerEntry entry);

    void setPotentialSpawns(Collection<SpawnerEntry> entries);

    List<SpawnerEntry> getPotentialSpawns();
}
