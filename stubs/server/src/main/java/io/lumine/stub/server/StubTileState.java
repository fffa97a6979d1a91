// Stand-in for the server API (TileState implementations): block states with data of their own — the
// container kinds (their inventory kept by the world), spawners and banners.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.Banner;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Dispenser;
import org.bukkit.block.TileState;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.spawner.SpawnerEntry;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.loot.LootTable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.projectiles.BlockProjectileSource;

public class StubTileState extends StubBlockState implements TileState {

    /**
     * Every state object starts with a new, empty container, so a second state of the same block
     * starts empty; on the server it holds the block's stored data.
     */
    private final PersistentDataContainer data = new StubPersistentDataContainer();

    public StubTileState(Block block) {
        super(block);
    }

    protected StubTileState(Material type) {
        super(type);
    }

    /** The state an item of that material places, belonging to no block. */
    public static BlockState detached(Material type) {
        String name = type.name();
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new ChestState(type);
        } else if (type == Material.DISPENSER) {
            return new DispenserState(type);
        } else if (type == Material.BARREL || type == Material.HOPPER || type == Material.DROPPER || name.endsWith("SHULKER_BOX")) {
            return new ContainerState(type, InventoryType.CHEST);
        } else if (type == Material.SPAWNER) {
            return new SpawnerState(type);
        } else if (name.endsWith("_BANNER")) {
            return new BannerState(type);
        }
        return new StubTileState(type);
    }

    /** The state of a block: a tile state for the kinds that have one, a plain one otherwise. */
    public static BlockState of(Block block) {
        Material type = block.getType();
        String name = type.name();
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new ChestState(block);
        } else if (type == Material.DISPENSER) {
            return new DispenserState(block);
        } else if (type == Material.BARREL || type == Material.HOPPER || type == Material.DROPPER || name.endsWith("SHULKER_BOX")) {
            // Barrels and shulker boxes get InventoryType.CHEST in this stub, while the server
            // uses BARREL and SHULKER_BOX.
            return new ContainerState(block, type == Material.HOPPER ? InventoryType.HOPPER : type == Material.DROPPER ? InventoryType.DROPPER : InventoryType.CHEST);
        } else if (type == Material.SPAWNER) {
            return new SpawnerState(block);
        } else if (name.endsWith("_BANNER")) {
            return new BannerState(block);
        }
        return new StubBlockState(block);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public static class ContainerState extends StubTileState implements Container {
        private final Inventory inventory;
        private String customName;
        private LootTable lootTable;

        public ContainerState(Block block, InventoryType type) {
            super(block);
            this.inventory = ((StubWorld) block.getWorld()).getContainerInventory(block, type);
        }

        ContainerState(Material material, InventoryType type) {
            super(material);
            this.inventory = new StubInventory(this, type, type.getDefaultSize(), null);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        @Override
        public Inventory getSnapshotInventory() {
            // The same live inventory as getInventory in this stub; on the server the snapshot
            // inventory belongs to the state and reaches the block only through update().
            return inventory;
        }

        @Override
        public String getCustomName() {
            return customName;
        }

        @Override
        public void setCustomName(String name) {
            this.customName = name;
        }

        public LootTable getLootTable() {
            return lootTable;
        }

        public void setLootTable(LootTable table) {
            this.lootTable = table;
        }
    }

    public static class ChestState extends ContainerState implements Chest {
        public ChestState(Block block) {
            super(block, InventoryType.CHEST);
        }

        ChestState(Material material) {
            super(material, InventoryType.CHEST);
        }

        @Override
        public Inventory getBlockInventory() {
            return getInventory();
        }
    }

    public static class DispenserState extends ContainerState implements Dispenser {
        public DispenserState(Block block) {
            super(block, InventoryType.DISPENSER);
        }

        DispenserState(Material material) {
            super(material, InventoryType.DISPENSER);
        }

        @Override
        public BlockProjectileSource getBlockProjectileSource() {
            Block block = getBlock();
            return () -> block;
        }

        @Override
        public boolean dispense() {
            // Never dispenses in this stub; on the server a placed dispenser fires an item and
            // returns true.
            return false;
        }
    }

    public static class SpawnerState extends StubTileState implements CreatureSpawner {
        private EntityType spawnedType = EntityType.PIG;
        private int delay = 20, minSpawnDelay = 200, maxSpawnDelay = 800, spawnCount = 4, maxNearbyEntities = 6;
        private int requiredPlayerRange = 16, spawnRange = 4;

        public SpawnerState(Block block) {
            super(block);
        }

        SpawnerState(Material material) {
            super(material);
        }

        @Override public EntityType getSpawnedType() { return spawnedType; }
        @Override public void setSpawnedType(EntityType type) { this.spawnedType = type; }
        @Override public int getDelay() { return delay; }
        @Override public void setDelay(int delay) { this.delay = delay; }
        @Override public int getMinSpawnDelay() { return minSpawnDelay; }
        /**
         * No range checks in this stub; the server rejects a minimum above the maximum, or a
         * maximum below the minimum, with IllegalArgumentException.
         */
        @Override public void setMinSpawnDelay(int delay) { this.minSpawnDelay = delay; }
        @Override public int getMaxSpawnDelay() { return maxSpawnDelay; }
        @Override public void setMaxSpawnDelay(int delay) { this.maxSpawnDelay = delay; }
        @Override public int getSpawnCount() { return spawnCount; }
        @Override public void setSpawnCount(int spawnCount) { this.spawnCount = spawnCount; }
        @Override public int getMaxNearbyEntities() { return maxNearbyEntities; }
        @Override public void setMaxNearbyEntities(int maxNearbyEntities) { this.maxNearbyEntities = maxNearbyEntities; }
        @Override public int getRequiredPlayerRange() { return requiredPlayerRange; }
        @Override public void setRequiredPlayerRange(int range) { this.requiredPlayerRange = range; }
        @Override public int getSpawnRange() { return spawnRange; }
        @Override public void setSpawnRange(int spawnRange) { this.spawnRange = spawnRange; }
        private final List<SpawnerEntry> potentialSpawns = new ArrayList<>();

        @Override
        public void addPotentialSpawn(SpawnerEntry entry) {
            potentialSpawns.add(entry);
        }

        @Override
        public void setPotentialSpawns(Collection<SpawnerEntry> entries) {
            potentialSpawns.clear();
            potentialSpawns.addAll(entries);
        }

        @Override
        public List<SpawnerEntry> getPotentialSpawns() {
            return new ArrayList<>(potentialSpawns);
        }
    }

    public static class BannerState extends StubTileState implements Banner {
        private DyeColor baseColor = DyeColor.WHITE;
        private final List<Pattern> patterns = new ArrayList<>();

        public BannerState(Block block) {
            super(block);
        }

        BannerState(Material material) {
            super(material);
        }

        @Override public DyeColor getBaseColor() { return baseColor; }
        @Override public void setBaseColor(DyeColor color) { this.baseColor = color; }
        @Override public List<Pattern> getPatterns() { return new ArrayList<>(patterns); }

        @Override
        public void setPatterns(List<Pattern> patterns) {
            this.patterns.clear();
            this.patterns.addAll(patterns);
        }

        @Override public void addPattern(Pattern pattern) { patterns.add(pattern); }
        @Override public Pattern getPattern(int i) { return patterns.get(i); }
        @Override public Pattern removePattern(int i) { return patterns.remove(i); }
        @Override public void setPattern(int i, Pattern pattern) { patterns.set(i, pattern); }
        @Override public int numberOfPatterns() { return patterns.size(); }
    }
}
