/*
 * Builds mob spawner settings from an item's config: seven optional integer timing and range
 * values plus a collection of weighted spawn entries, which apply hands to the item stack's
 * applyMobSpawnerComponent. Spawn entries come from Mobs, either as strings holding a type and an
 * optional weight or as maps of traits. A single Mob string is read only when Mobs is absent. Each
 * entry carries block and sky light bounds that default to a minimum of 0 and a maximum of 7.
 */
package io.lumine.mythic.api.adapters.items.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AbstractItemSpawnerComponent implements AbstractItemComponent {

    /**
     * Each of these stays null when its key is not set, so an unset value can be told apart from
     * zero.
     */
    private Integer delay;
    private Integer maxSpawnDelay;
    private Integer minSpawnDelay;
    private Integer requiredPlayerRange;
    private Integer spawnCount;
    private Integer spawnRange;
    private Integer maxNearbyEntities;
    private Collection<PotentialSpawns> potentialSpawns = Lists.newArrayList();

    public AbstractItemSpawnerComponent(MythicItem item, MythicConfig config) {
        if (config.isSet("Delay")) {
            delay = config.getInteger("Delay");
        }
        if (config.isSet("MaxSpawnDelay")) {
            maxSpawnDelay = config.getInteger("MaxSpawnDelay");
        }
        if (config.isSet("MinSpawnDelay")) {
            minSpawnDelay = config.getInteger("MinSpawnDelay");
        }
        if (config.isSet("RequiredPlayerRange")) {
            requiredPlayerRange = config.getInteger("RequiredPlayerRange");
        }
        if (config.isSet("SpawnCount")) {
            spawnCount = config.getInteger("SpawnCount");
        }
        if (config.isSet("SpawnRange")) {
            spawnRange = config.getInteger("SpawnRange");
        }
        if (config.isSet("MaxNearbyEntities")) {
            maxNearbyEntities = config.getInteger("MaxNearbyEntities");
        }
        // Mobs takes precedence, and Mob is only read when Mobs is not set at all.
        if (config.isSet("Mobs")) {
            // A non-empty string list uses the text form; anything else, including an empty list,
            // is read as a list of maps.
            if (config.isList("Mobs") && !config.getStringList("Mobs").isEmpty()) {
                List<String> mobs = config.getStringList("Mobs");
                for (String line : mobs) {
                    // "ZOMBIE 5" yields type ZOMBIE with weight 5, while "ZOMBIE" keeps the
                    // default weight 1; tokens past the second are ignored.
                    String[] split = line.split(" ");
                    String type = split[0];
                    int weight = 1;
                    if (split.length > 1) {
                        try {
                            weight = Integer.parseInt(split[1]);
                        } catch (NumberFormatException e) {
                            // After the error is logged, the entry is still added with weight 1.
                            MythicLogger.errorItemConfig(item, config, "Invalid weight for spawner item");
                        }
                    }
                    potentialSpawns.add(new PotentialSpawns(type, weight));
                }
            } else {
                List<Map<?, ?>> mobs = config.getMapList("Mobs");
                for (Map<?, ?> mob : mobs) {
                    PotentialSpawns spawn = new PotentialSpawns(mob);
                    this.potentialSpawns.add(spawn);
                }
            }
        } else if (config.isSet("Mob")) {
            String mob = config.getString("Mob");
            potentialSpawns.add(new PotentialSpawns(mob));
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyMobSpawnerComponent(this);
    }

    /**
     * One weighted spawn choice with minimum and maximum block and sky light levels.
     */
    @Data
    public class PotentialSpawns {
        private String type; //Entity type
        private int weight;
        private int minBlockLight;
        private int maxBlockLight;
        private int minSkyLight;
        private int maxSkyLight;

        public PotentialSpawns(String type) {
            this.type = type;
            this.weight = 1;
            this.minBlockLight = 0;
            this.maxBlockLight = 7;
            this.minSkyLight = 0;
            this.maxSkyLight = 7;
        }

        public PotentialSpawns(String type, int weight) {
            this.type = type;
            this.weight = weight;
            this.minBlockLight = 0;
            this.maxBlockLight = 7;
            this.minSkyLight = 0;
            this.maxSkyLight = 7;
        }

        /**
         * Missing keys fall back to type PIG, weight 1, a minimum light of 0 from the int default
         * and a maximum light of 7.
         */
        public PotentialSpawns(Map<?, ?> traits) {
            this.type = (String) traits.get("Type");
            if (this.type == null) {
                type = "PIG";
            }
            this.weight = 1;
            // Values are cast straight to int, so they must be stored as integers in the map.
            if (traits.containsKey("Weight")) {
                this.weight = (int) traits.get("Weight");
            }
            this.maxBlockLight = 7;
            this.maxSkyLight = 7;
            // MinLight and MaxLight set the block and sky bounds together, and the specific keys
            // checked after them win, so MinLight 3 with MinSkyLight 5 gives a block minimum of 3
            // and a sky minimum of 5.
            if (traits.containsKey("MinLight")) {
                this.minBlockLight = (int) traits.get("MinLight");
                this.minSkyLight = this.minBlockLight;
            }
            if (traits.containsKey("MaxLight")) {
                this.maxBlockLight = (int) traits.get("MaxLight");
                this.maxSkyLight = this.maxBlockLight;
            }
            if (traits.containsKey("MinBlockLight")) {
                this.minBlockLight = (int) traits.get("MinBlockLight");
            }
            if (traits.containsKey("MaxBlockLight")) {
                this.maxBlockLight = (int) traits.get("MaxBlockLight");
            }
            if (traits.containsKey("MinSkyLight")) {
                this.minSkyLight = (int) traits.get("MinSkyLight");
            }
            if (traits.containsKey("MaxSkyLight")) {
                this.maxSkyLight = (int) traits.get("MaxSkyLight");
            }
        }
    }
}
