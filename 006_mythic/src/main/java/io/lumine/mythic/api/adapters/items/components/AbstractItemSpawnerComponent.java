/*
 * Turns a spawner item's config into spawner settings and a list of weighted mobs, which apply
 * hands to the item stack. Numeric settings stay null when their key is absent, so the item stack
 * can tell an unset value from zero. Mobs come from one of three shapes, checked in order: a list
 * of "TYPE WEIGHT" strings, a list of maps read by PotentialSpawns, or a single Mob string.
 * PotentialSpawns is an inner class holding a mob type, a weight, and block and sky light bounds.
 */
package io.lumine.mythic.api.adapters.items.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Component for turning an item into a mob spawner.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AbstractItemSpawnerComponent implements AbstractItemComponent {
    /**
     * Boxed Integer so that null means not configured; each field is set only when its key is
     * present.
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
            this.delay = config.getInteger("Delay");
        }
        if (config.isSet("MaxSpawnDelay")) {
            this.maxSpawnDelay = config.getInteger("MaxSpawnDelay");
        }
        if (config.isSet("MinSpawnDelay")) {
            this.minSpawnDelay = config.getInteger("MinSpawnDelay");
        }
        if (config.isSet("RequiredPlayerRange")) {
            this.requiredPlayerRange = config.getInteger("RequiredPlayerRange");
        }
        if (config.isSet("SpawnCount")) {
            this.spawnCount = config.getInteger("SpawnCount");
        }
        if (config.isSet("SpawnRange")) {
            this.spawnRange = config.getInteger("SpawnRange");
        }
        if (config.isSet("MaxNearbyEntities")) {
            this.maxNearbyEntities = config.getInteger("MaxNearbyEntities");
        }

        // Mobs takes precedence over Mob: when both keys are set, Mob is never read.
        if (config.isSet("Mobs")) {
            // A non-empty string list uses the short form; anything else, including an empty list,
            // falls through to reading Mobs as a list of maps.
            if (config.isList("Mobs") && !config.getStringList("Mobs").isEmpty()) {
                for (String line : config.getStringList("Mobs")) {
                    // For example, "ZOMBIE 5" gives type ZOMBIE with weight 5, and "ZOMBIE" alone
                    // gets weight 1. Tokens after the second are ignored, and the type is kept as
                    // written, not uppercased.
                    String[] split = line.split(" ");
                    String type = split[0];
                    int weight = 1;
                    if (split.length > 1) {
                        try {
                            weight = Integer.parseInt(split[1]);
                        } catch (NumberFormatException e) {
                            // The error is logged but the mob is still added below, keeping weight
                            // 1.
                            MythicLogger.errorItemConfig(item, config, "Invalid weight for spawner item");
                        }
                    }
                    this.potentialSpawns.add(new PotentialSpawns(type, weight));
                }
            } else {
                List<Map<?, ?>> mobs = config.getMapList("Mobs");
                for (Map<?, ?> mob : mobs) {
                    PotentialSpawns spawn = new PotentialSpawns(mob);
                    potentialSpawns.add(spawn);
                }
            }

        } else if (config.isSet("Mob")) {
            // A single type becomes one entry with weight 1 and the default light bounds.
            String mob = config.getString("Mob");
            potentialSpawns.add(new PotentialSpawns(mob));
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        // Only the component is passed; the drop metadata is not used by this apply.
        itemStack.applyMobSpawnerComponent(this);
    }

    /**
     * Declared as a non-static inner class, so each instance is tied to the enclosing component
     * that created it.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public class PotentialSpawns {
        private String type;
        private int weight;
        /**
         * Both string constructors set the light bounds to 0 through 7 for block and sky light.
         */
        private int minBlockLight, maxBlockLight;
        private int minSkyLight, maxSkyLight;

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
         * Values are cast straight to Integer, so a non-integer value throws ClassCastException.
         * Missing weight and light values take the same defaults as the other constructors.
         */
        public PotentialSpawns(Map<?, ?> traits) {
            this.type = (String) traits.get("Type");
            // A missing Type falls back to PIG.
            if (type == null)
                this.type = "PIG";
            this.weight = 1;
            this.maxBlockLight = 7;
            this.maxSkyLight = 7;
            if (traits.containsKey("Weight"))
                this.weight = (Integer) traits.get("Weight");
            // MinLight and MaxLight set the block and sky bound together. The specific keys below
            // are checked afterwards, so they override them. For example, MinLight 3 with
            // MinSkyLight 5 gives minBlockLight 3 and minSkyLight 5.
            if (traits.containsKey("MinLight")) {
                this.minBlockLight = (Integer) traits.get("MinLight");
                this.minSkyLight = this.minBlockLight;
            }
            if (traits.containsKey("MaxLight")) {
                this.maxBlockLight = (Integer) traits.get("MaxLight");
                this.maxSkyLight = this.maxBlockLight;
            }
            if (traits.containsKey("MinBlockLight"))
                this.minBlockLight = (Integer) traits.get("MinBlockLight");
            if (traits.containsKey("MaxBlockLight"))
                this.maxBlockLight = (Integer) traits.get("MaxBlockLight");
            if (traits.containsKey("MinSkyLight"))
                this.minSkyLight = (Integer) traits.get("MinSkyLight");
            if (traits.containsKey("MaxSkyLight"))
                this.maxSkyLight = (Integer) traits.get("MaxSkyLight");
        }
    }
}
