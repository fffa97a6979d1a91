// Stand-in for the server API (Chunk): a 16x16 column of a StubWorld, loaded or not.
package io.lumine.stub.server;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

public class StubChunk implements org.bukkit.Chunk {

    private final StubWorld world;
    private final int x;
    private final int z;
    private final StubPersistentDataContainer container = new StubPersistentDataContainer();
    boolean loaded = true;

    public StubChunk(StubWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Block getBlock(int bx, int by, int bz) {
        return world.getBlockAt((x << 4) + (bx & 15), by, (z << 4) + (bz & 15));
    }

    @Override
    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean load() {
        return load(true);
    }

    @Override
    public boolean load(boolean generate) {
        // The generate flag is ignored and loading always succeeds, with no terrain generation as
        // on the server.
        loaded = true;
        return true;
    }

    @Override
    public boolean unload() {
        return unload(true);
    }

    @Override
    public boolean unload(boolean save) {
        // The save flag is ignored and unloading always reports success; nothing is written out.
        loaded = false;
        return true;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public String toString() {
        return "StubChunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
    }

    private boolean forceLoaded;

    @Override
    public boolean isForceLoaded() {
        return forceLoaded;
    }

    @Override
    public void setForceLoaded(boolean forced) {
        this.forceLoaded = forced;
        if (forced) {
            load();
        }
    }
}
