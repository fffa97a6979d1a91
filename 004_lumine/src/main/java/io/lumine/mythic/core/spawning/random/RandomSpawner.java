/*
 * Parses one RandomSpawns entry into filters and a weighted set of mob types, then answers two
 * questions at spawn time. checkSpawn() decides whether this entry may act at a candidate point.
 * spawn() picks a mob by weight and spawns it there, at a level taken from world scaling or from
 * the configured level times the point's modifier. spawn() records the time, and checkSpawn()
 * reads it for the cooldown. Spawners sort by descending priority.
 */
package io.lumine.mythic.core.spawning.random;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.utils.collections.WeightedCollection;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.WorldScaling;
import io.lumine.mythic.core.skills.SkillCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

/**
 * One entry of a RandomSpawns file: which mobs may spawn (weighted), where (worlds, biomes, point
 * type), how often (chance, cooldown) and with which level. Its action says whether it adds mobs,
 * replaces vanilla spawns or denies spawning.
 */
public class RandomSpawner implements Comparable<RandomSpawner> {

    public enum Action { ADD, REPLACE, DENY }

    @Getter private final RandomSpawnerManager manager;
    @Getter private final String internalName;
    @Getter private final File file;
    /**
     * Stays ADD when the configured Action matches no constant.
     */
    @Getter private Action action = Action.ADD;
    /**
     * Keeps every configured type name, including names that resolved to no mob; only resolved
     * ones go into mobs.
     */
    @Getter private final List<String> configuredMobTypes = new ArrayList<>();
    private final WeightedCollection<RandomSpawnMob> mobs = new WeightedCollection<>();
    @Getter private final List<String> worlds = new ArrayList<>();
    @Getter private final List<String> biomes = new ArrayList<>();
    /**
     * Never empty after construction, because LAND is the final fallback.
     */
    @Getter private final List<SpawnPointType> pointTypes = new ArrayList<>();
    @Getter private double chance = 1D;
    @Getter private int priority = 1;
    @Getter private double level = 1D;
    @Getter private boolean useWorldScaling = false;
    /**
     * Zero or below turns the cooldown off.
     */
    @Getter private int cooldownSeconds = 0;
    @Getter private int maxSpawnerMobCount = 0;
    private final List<SkillCondition> conditions = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last spawn(); 0 means never, which always passes the
     * cooldown.
     */
    private long lastSpawn = 0;

    public RandomSpawner(RandomSpawnerManager manager, File file, String name, MythicConfig config) {
        this.manager = manager;
        this.file = file;
        this.internalName = name;

        try {
            // Upper-cased with Locale.ROOT, so "replace" matches REPLACE; an unknown value is
            // logged and ADD is kept.
            this.action = Action.valueOf(config.getString("Action", "ADD").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            MythicLogger.error("RandomSpawn {0}: invalid Action", name);
        }
        final List<String> types = new ArrayList<>(config.getStringList("Types"));
        // The singular Type key is read only when Types yields nothing.
        if (types.isEmpty() && config.isSet("Type")) {
            types.add(config.getString("Type"));
        }
        for (String line : types) {
            // Each line is a mob name and an optional weight, e.g. "SkeletonKing 3" gives weight
            // 3; a missing or non-numeric weight gives 1, and tokens after the second are ignored.
            final String[] split = line.trim().split(" ");
            final double weight = split.length > 1 ? parse(split[1], 1D) : 1D;
            configuredMobTypes.add(split[0]);
            // Unknown mob names are logged and skipped, so a spawner can end up with no mobs, in
            // which case spawn() returns null.
            manager.getPlugin().getMobManager().getMythicMob(split[0]).ifPresentOrElse(
                    mob -> mobs.add(new RandomSpawnMob(mob, weight)),
                    () -> MythicLogger.error("RandomSpawn {0}: unknown mob type {1}", name, split[0]));
        }
        this.worlds.addAll(config.getStringList("Worlds"));
        // Like Types, the singular World key is only a fallback; an empty list lets checkSpawn()
        // accept every world.
        if (worlds.isEmpty() && config.isSet("World")) {
            worlds.add(config.getString("World"));
        }
        this.biomes.addAll(config.getStringList("Biomes"));
        for (String type : config.getStringList("PositionTypes")) {
            try {
                pointTypes.add(SpawnPointType.valueOf(type.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                MythicLogger.error("RandomSpawn {0}: invalid position type {1}", name, type);
            }
        }
        // PositionType (default LAND) applies only when no valid PositionTypes entry exists, and
        // an invalid value there becomes LAND without a message.
        if (pointTypes.isEmpty()) {
            try {
                pointTypes.add(SpawnPointType.valueOf(config.getString("PositionType", "LAND").toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                pointTypes.add(SpawnPointType.LAND);
            }
        }
        this.chance = config.getDouble("Chance", 1D);
        this.priority = config.getInteger("Priority", 1);
        this.level = config.getDouble("Level", 1D);
        this.useWorldScaling = config.getBoolean("UseWorldScaling", false);
        this.cooldownSeconds = config.getInteger("Cooldown", 0);
        this.maxSpawnerMobCount = config.getInteger("MaxMobs", 0);
        for (String line : config.getStringList("Conditions")) {
            final SkillCondition condition = manager.getPlugin().getSkillManager().getCondition(line);
            // Condition lines the skill manager cannot build are dropped here without a message.
            if (condition != null) {
                conditions.add(condition);
            }
        }
    }

    /**
     * Used for the weight column; a malformed number falls back to the default instead of failing
     * the whole entry.
     */
    private static double parse(String value, double def) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Whether this spawner may act at the point: world, biome, point type, cooldown, chance and
     * conditions.
     */
    public boolean checkSpawn(RandomSpawnPoint point) {
        // World names match case-insensitively.
        if (!worlds.isEmpty() && worlds.stream().noneMatch(w -> w.equalsIgnoreCase(point.getWorld().getName()))) {
            return false;
        }
        // DENY spawners skip the point-type filter, so a deny covers every position type.
        if (!pointTypes.contains(point.getPointType()) && action != Action.DENY) {
            return false;
        }
        if (!biomes.isEmpty()) {
            final var biome = point.getBiome();
            // A point without a biome fails any biome filter; otherwise one configured name must
            // pass the biome's matches().
            if (biome == null || biomes.stream().noneMatch(biome::matches)) {
                return false;
            }
        }
        // E.g. Cooldown 30 rejects every point for 30000 ms after the last spawn().
        if (cooldownSeconds > 0 && System.currentTimeMillis() - lastSpawn < cooldownSeconds * 1000L) {
            return false;
        }
        // A chance of 1 or more skips the roll; a chance of 0.25 passes when the draw from [0, 1)
        // is at most 0.25, about one time in four.
        if (chance < 1D && ThreadLocalRandom.current().nextDouble() > chance) {
            return false;
        }
        // Conditions are checked last, each at the point's location, and the first false result
        // rejects the point.
        for (SkillCondition condition : conditions) {
            if (!condition.evaluateSpawner(null, point.getLocation())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Spawns one of the mobs (chosen by weight) at the point.
     */
    public ActiveMob spawn(RandomSpawnPoint point) {
        final MythicMob mob = pick();
        // With no mob to pick there is no spawn, and the cooldown is not restarted.
        if (mob == null) {
            return null;
        }
        // Set before the spawn call, so the cooldown starts even if mob.spawn returns null.
        lastSpawn = System.currentTimeMillis();
        // With world scaling, Level and the point's modifier are both ignored; otherwise e.g.
        // Level 2 at a point with modifier 1.5 gives level 3.
        final double mobLevel = useWorldScaling ? WorldScaling.getLevelBonus(point.getLocation()) : level * point.getLevelMod();
        return mob.spawn(point.getLocation(), mobLevel, SpawnReason.RANDOM_SPAWN);
    }

    private MythicMob pick() {
        final List<RandomSpawnMob> view = mobs.getView();
        if (view.isEmpty()) {
            return null;
        }
        // Weighted pick: if getWeight() is 4 for weights 1 and 3, a roll of 2.5 drops to 1.5 after
        // the first entry and to -1.5 after the second, so the second mob is chosen.
        double roll = ThreadLocalRandom.current().nextDouble() * mobs.getWeight();
        for (RandomSpawnMob entry : view) {
            roll -= entry.getWeight();
            if (roll <= 0) {
                return entry.getMob();
            }
        }
        // Covers a roll still above zero after every entry, e.g. from floating-point rounding, by
        // taking the last mob.
        return view.get(view.size() - 1).getMob();
    }

    public Collection<SpawnPointType> getPositionTypes() {
        // Returns the live list, so changes made by a caller change this spawner's filter.
        return pointTypes;
    }

    @Override
    public int compareTo(RandomSpawner other) {
        // The arguments are swapped so that higher priority sorts first, e.g. priorities 1 and 5
        // sort as 5, then 1.
        return Integer.compare(other.priority, this.priority);
    }

    @Override
    public String toString() {
        return "RandomSpawner{" + internalName + "}";
    }
}
