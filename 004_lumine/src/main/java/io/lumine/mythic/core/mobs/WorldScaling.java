/*
 * Keeps one scaling rule per world name in a shared static map and turns a spawn location into a
 * level from its flat distance to that world's origin. initialize reads one world's settings from
 * the given YAML file and replaces any earlier entry for that name, while reset empties the map,
 * so a reload calls reset and then initialize once per world. getLevelBonus only reads the map and
 * answers 1 for any world without an entry.
 */
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Mob levels that grow with the distance from a point of a world, set per world under
 * Configuration.MobLeveling.WorldScaling.&lt;world&gt; of config-mobs.yml:
 * Origin ("x,y,z", default 0,0,0), BlocksPerLevel (default 100), MinLevel (1) and MaxLevel (0 for
 * no limit).
 */
public class WorldScaling {

    private static final String PATH = "Configuration.MobLeveling.WorldScaling.";
    private static final Map<String, WorldScaling> WORLDS = new ConcurrentHashMap<>();

    private final double originX;
    private final double originZ;
    private final double blocksPerLevel;
    private final double minLevel;
    private final double maxLevel;

    private WorldScaling(double originX, double originZ, double blocksPerLevel, double minLevel, double maxLevel) {
        this.originX = originX;
        this.originZ = originZ;
        this.blocksPerLevel = blocksPerLevel;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public static void reset() {
        WORLDS.clear();
    }

    public static void initialize(String world, File configFile) {
        final FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        final String path = PATH + world + ".";
        double x = 0;
        double z = 0;
        final String origin = config.getString(path + "Origin", null);
        if (origin != null) {
            // Only the first and last parts are used, so "100,64,-200" gives x 100 and z -200 and
            // the height is ignored, and a single number such as "50" sets both. On a bad number
            // the error is logged and any value not parsed yet stays 0.
            final String[] split = origin.split(",");
            try {
                x = Double.parseDouble(split[0].trim());
                z = Double.parseDouble(split[split.length - 1].trim());
            } catch (NumberFormatException ex) {
                MythicLogger.error("Invalid WorldScaling origin for world {0}: {1}", world, origin);
            }
        }
        // Raised to at least 1 so the division in getLevelBonus never uses zero or a negative
        // step.
        final double blocksPerLevel = Math.max(1D, config.getDouble(path + "BlocksPerLevel", 100D));
        final double min = config.getDouble(path + "MinLevel", 1D);
        // Zero or less means no upper limit.
        final double max = config.getDouble(path + "MaxLevel", 0D);
        WORLDS.put(world, new WorldScaling(x, z, blocksPerLevel, min, max));
    }

    /**
     * The level of a mob spawned at the location; 1 in worlds without scaling.
     */
    public static double getLevelBonus(AbstractLocation location) {
        if (location == null || location.getWorld() == null) {
            return 1D;
        }
        final WorldScaling scaling = WORLDS.get(location.getWorld().getName());
        if (scaling == null) {
            return 1D;
        }
        final double dx = location.getX() - scaling.originX;
        final double dz = location.getZ() - scaling.originZ;
        // Only x and z count. Example: origin 0,0 and a location at x 300, z 400 give a distance
        // of 500, which at 100 blocks per level is floor(5.0) = 5, and MinLevel 1 makes 6.
        double level = scaling.minLevel + Math.floor(Math.sqrt(dx * dx + dz * dz) / scaling.blocksPerLevel);
        // With MaxLevel 4 the 6 above becomes 4.
        if (scaling.maxLevel > 0) {
            level = Math.min(level, scaling.maxLevel);
        }
        // Keeps the result at 1 or more even when MinLevel is 0 or negative.
        return Math.max(1D, level);
    }
}
