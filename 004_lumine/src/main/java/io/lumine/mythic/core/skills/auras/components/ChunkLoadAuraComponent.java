/*
 * Keeps a square of chunks around the aura holder force-loaded, sized by the configured radius but
 * capped at the server's simulation distance. auraStart builds the first set, auraTick rebuilds it
 * only when the holder's chunk coordinates change, and auraStop releases everything held. A
 * positive lag threshold ends the whole aura once server TPS drops to or below it.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/**
 * Keeps the aura holder's chunk(s) force-loaded for the duration of the aura,
 * and re-anchors the loaded area as the holder moves between chunks.
 *
 * Multiple trackers sharing the same ChunkKey are reference-counted, so a
 * chunk is only released once no active tracker still needs it.
 */
public class ChunkLoadAuraComponent implements AuraComponent {

    /**
     * Shared by every instance and safe for concurrent updates; the value is the number of
     * acquisitions of that chunk not yet released.
     */
    private static final ConcurrentMap<ChunkKey, Integer> REF_COUNT = new ConcurrentHashMap<>();

    private final Aura.AuraTracker tracker;
    private final int radius;
    private final double lagThreshold;
    /**
     * Chunks this instance has acquired; updateChunks replaces the contents and releaseAll empties
     * it.
     */
    private final Set<ChunkKey> held = new HashSet<>();

    /**
     * The MIN_VALUE sentinels make the first tick compare unequal when start found no entity, so
     * chunks get loaded once the entity appears.
     */
    private int lastChunkX = Integer.MIN_VALUE;
    private int lastChunkZ = Integer.MIN_VALUE;

    public ChunkLoadAuraComponent(Aura.AuraTracker tracker, int radius, double lagThreshold) {
        this.tracker = tracker;
        this.radius = radius;
        this.lagThreshold = lagThreshold;
    }

    @Override
    public void auraStart() {
        updateChunks();
    }

    @Override
    public void auraTick() {
        // Zero or negative disables the check; with a threshold of 18, a first TPS reading of 17.9
        // terminates the tracker instead of updating chunks.
        if (this.lagThreshold > 0 && Bukkit.getTPS()[0] <= this.lagThreshold) {
            this.tracker.terminate();
            return;
        }

        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        if (maybeEntity.isEmpty()) return;

        Location loc = maybeEntity.get().getBukkitEntity().getLocation();
        // Shifting right by 4 floors the division by 16, so block -1 lands in chunk -1, not 0.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;

        if (cx != lastChunkX || cz != lastChunkZ) {
            updateChunks();
        }
    }

    @Override
    public void auraStop() {
        releaseAll();
    }

    private void updateChunks() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        if (maybeEntity.isEmpty()) return;

        Entity entity = maybeEntity.get().getBukkitEntity();
        World world = entity.getWorld();
        int cx = entity.getLocation().getBlockX() >> 4;
        int cz = entity.getLocation().getBlockZ() >> 4;

        // Cap the radius at the server's simulation distance
        int effectiveRadius = Math.min(this.radius, Bukkit.getServer().getSimulationDistance());

        // Builds a (2r+1) by (2r+1) square: radius 2 gives 25 keys from cx-2 to cx+2, radius 0
        // only the holder's chunk, and a negative radius an empty set, which releases everything
        // held.
        Set<ChunkKey> next = new HashSet<>();
        for (int dx = -effectiveRadius; dx <= effectiveRadius; dx++) {
            for (int dz = -effectiveRadius; dz <= effectiveRadius; dz++) {
                next.add(new ChunkKey(world, cx + dx, cz + dz));
            }
        }

        // Acquire newly-needed chunks first...
        for (ChunkKey key : next) {
            if (!held.contains(key)) {
                acquire(key);
            }
        }

        // ...then release chunks no longer needed. Chunks present in both
        // sets are neither acquired nor released, so they stay loaded.
        for (ChunkKey key : new HashSet<>(held)) {
            if (!next.contains(key)) {
                release(key);
            }
        }

        // held is replaced only after both passes, so the contains checks above compare against
        // the old set.
        held.clear();
        held.addAll(next);
        lastChunkX = cx;
        lastChunkZ = cz;
    }

    private void releaseAll() {
        for (ChunkKey key : held) {
            release(key);
        }
        held.clear();
    }

    private static void acquire(ChunkKey key) {
        // setForceLoaded(true) runs on every acquisition, even when other instances already hold
        // the chunk.
        REF_COUNT.merge(key, 1, Integer::sum);
        key.world().getChunkAt(key.cx(), key.cz()).setForceLoaded(true);
    }

    private static void release(ChunkKey key) {
        // compute runs atomically per key: a count of 1, or no entry at all, removes the mapping
        // by returning null and clears force-loading; higher counts drop by one, e.g. 3 becomes 2
        // and the chunk stays forced.
        REF_COUNT.compute(key, (k, count) -> {
            if (count == null || count <= 1) {
                // The loaded check avoids getChunkAt, which would load an unloaded chunk just to
                // clear its flag.
                if (k.world().isChunkLoaded(k.cx(), k.cz())) {
                    k.world().getChunkAt(k.cx(), k.cz()).setForceLoaded(false);
                }
                return null;
            }
            return count - 1;
        });
    }

    /**
     * Equality and hashing use the world's UID rather than the World object, so two references to
     * the same world give one key.
     */
    private record ChunkKey(World world, int cx, int cz) {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChunkKey other)) return false;
            return cx == other.cx && cz == other.cz && worldUid().equals(other.worldUid());
        }

        @Override
        public int hashCode() {
            return Objects.hash(worldUid(), cx, cz);
        }

        private UUID worldUid() {
            return world.getUID();
        }
    }

    @MythicAuraComponent(
            name = "chunkload",
            aliases = {"keeploaded", "loadchunk"},
            description = "Keeps the aura holder's chunk(s) force-loaded for the duration of the aura"
    )
    public static class Factory implements AuraComponentFactory {
        private final int radius;
        private final double lagThreshold;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            // Default radius 0 loads only the holder's own chunk; default lag 0.0 leaves the TPS
            // check off.
            this.radius = mlc.getInteger(new String[]{"radius", "r"}, 0);
            this.lagThreshold = mlc.getDouble(new String[]{"lag", "tps", "tpsthreshold"}, 0.0);
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new ChunkLoadAuraComponent(tracker, this.radius, this.lagThreshold);
        }
    }
}
