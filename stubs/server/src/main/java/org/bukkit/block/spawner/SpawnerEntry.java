// Stand-in for the server API (org.bukkit.block.spawner.SpawnerEntry): one weighted entity a spawner may spawn.
package org.bukkit.block.spawner;

import org.bukkit.entity.EntitySnapshot;

public class SpawnerEntry {

    private EntitySnapshot snapshot;
    private int spawnWeight;
    private SpawnRule spawnRule;

    /**
     * A null snapshot is stored without complaint here, unlike Bukkit, which rejects it.
     */
    public SpawnerEntry(EntitySnapshot snapshot, int spawnWeight, SpawnRule spawnRule) {
        this.snapshot = snapshot;
        this.spawnWeight = spawnWeight;
        this.spawnRule = spawnRule;
    }

    public EntitySnapshot getSnapshot() { return snapshot; }
    public void setSnapshot(EntitySnapshot snapshot) { this.snapshot = snapshot; }
    public int getSpawnWeight() { return spawnWeight; }
    public void setSpawnWeight(int spawnWeight) { this.spawnWeight = spawnWeight; }
    public SpawnRule getSpawnRule() { return spawnRule == null ? null : spawnRule.clone(); }
    public void setSpawnRule(SpawnRule spawnRule) { this.spawnRule = spawnRule; }
}
