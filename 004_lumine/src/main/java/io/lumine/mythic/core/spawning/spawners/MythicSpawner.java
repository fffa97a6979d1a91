package io.lumine.mythic.core.spawning.spawners;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.conditions.CustomCondition;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A mob spawner placed in a world: every cooldown it spawns mobs of its type around its location,
 * while players are within its activation range and fewer than its maximum of its mobs are alive.
 * Saved as one file per spawner in the Spawners folder.
 */
public class MythicSpawner {

    @Getter private final String internalName;
    @Getter private final File file;
    @Getter @Setter private AbstractLocation location;
    @Getter @Setter private String group;
    @Getter @Setter private String typeName;
    @Getter @Setter private double mobLevel = 1;
    @Getter @Setter private int mobsPerSpawn = 1;
    @Getter @Setter private int maxMobs = 1;
    @Getter @Setter private int spawnRadius = 0;
    @Getter @Setter private int spawnRadiusY = 0;
    @Getter @Setter private int cooldownSeconds = 0;
    @Getter @Setter private int warmupSeconds = 0;
    @Getter @Setter private boolean useTimer = true;
    @Getter @Setter private boolean showFlames = false;
    @Getter @Setter private int activationRange = 40;
    @Getter @Setter private int scalingRange = 0;
    @Getter @Setter private int leashRange = 32;
    @Getter @Setter private boolean healOnLeash = false;
    @Getter @Setter private boolean resetThreatOnLeash = false;
    @Getter @Setter private boolean breakable = false;
    @Getter @Setter private boolean checkForPlayers = true;
    @Getter @Setter private float yaw = 0F;
    @Getter @Setter private float pitch = 0F;
    @Getter private final List<String> conditionLines = new ArrayList<>();
    private final List<SkillCondition> conditions = new ArrayList<>();

    /**
     * Holds the UUIDs of the mobs this spawner made. Entries for mobs no longer active are removed
     * only when the mobs are counted.
     */
    private final Set<UUID> associatedMobs = Sets.newConcurrentHashSet();
    private int remainingCooldown = 0;
    private int remainingWarmup = 0;
    @Getter private boolean loaded = true;

    public MythicSpawner(String name, File file, AbstractLocation location, String typeName) {
        this.internalName = name;
        this.file = file;
        this.location = location;
        this.typeName = typeName;
    }

    /**
     * Reads a spawner file.
     */
    public static MythicSpawner load(String name, File file) {
        final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Every key sits under the spawner's name. The mob type comes from MobName, or else from
        // Type.
        final String world = config.getString(name + ".World");
        final AbstractLocation location = new AbstractLocation(world,
                config.getDouble(name + ".X"), config.getDouble(name + ".Y"), config.getDouble(name + ".Z"),
                (float) config.getDouble(name + ".Yaw", 0D), (float) config.getDouble(name + ".Pitch", 0D));
        final MythicSpawner spawner = new MythicSpawner(name, file, location, config.getString(name + ".MobName", config.getString(name + ".Type")));
        final String path = name + ".";
        spawner.yaw = location.getYaw();
        spawner.pitch = location.getPitch();
        spawner.group = config.getString(path + "SpawnerGroup", null);
        spawner.mobLevel = config.getDouble(path + "MobLevel", 1D);
        spawner.mobsPerSpawn = config.getInt(path + "MobsPerSpawn", 1);
        spawner.maxMobs = config.getInt(path + "MaxMobs", 1);
        spawner.spawnRadius = config.getInt(path + "Radius", 0);
        spawner.spawnRadiusY = config.getInt(path + "RadiusY", 0);
        spawner.cooldownSeconds = config.getInt(path + "Cooldown", 0);
        spawner.warmupSeconds = config.getInt(path + "Warmup", 0);
        spawner.useTimer = config.getBoolean(path + "UseTimer", true);
        spawner.showFlames = config.getBoolean(path + "ShowFlames", false);
        spawner.activationRange = config.getInt(path + "ActivationRange", 40);
        spawner.scalingRange = config.getInt(path + "ScalingRange", 0);
        spawner.leashRange = config.getInt(path + "LeashRange", 32);
        spawner.healOnLeash = config.getBoolean(path + "HealOnLeash", false);
        spawner.resetThreatOnLeash = config.getBoolean(path + "ResetThreatOnLeash", false);
        spawner.breakable = config.getBoolean(path + "Breakable", false);
        spawner.checkForPlayers = config.getBoolean(path + "CheckForPlayers", true);
        // Timers are restored from the file, so a saved cooldown or warmup continues after a
        // reload instead of restarting.
        spawner.remainingCooldown = config.getInt(path + "RemainingCooldown", 0);
        spawner.remainingWarmup = config.getInt(path + "RemainingWarmup", 0);
        for (String condition : config.getStringList(path + "Conditions")) {
            // Invalid condition lines are dropped here, and save() does not write them back.
            spawner.addTargetCondition(condition);
        }
        return spawner;
    }

    public String getName() {
        return internalName;
    }

    public MythicBukkit getPlugin() {
        return MythicBukkit.inst();
    }

    public Optional<MythicMob> getType() {
        return getPlugin().getMobManager().getMythicMob(typeName);
    }

    public boolean addTargetCondition(String line) {
        final SkillCondition condition = getPlugin().getSkillManager().getCondition(line);
        // A refused line is neither evaluated nor kept in conditionLines, and the method returns
        // false for it.
        if (condition instanceof InvalidCondition || (condition instanceof CustomCondition custom && custom.getCondition().isEmpty())) {
            return false;
        }
        conditionLines.add(line);
        conditions.add(condition);
        return true;
    }

    public int getNumberOfMobs() {
        // Counting prunes inactive mobs, so a mob that died frees its slot here.
        associatedMobs.removeIf(uuid -> !getPlugin().getMobManager().isActiveMob(uuid));
        return associatedMobs.size();
    }

    public void trackMob(ActiveMob am) {
        associatedMobs.add(am.getUniqueId());
    }

    public int getRemainingCooldownSeconds() {
        return remainingCooldown;
    }

    public int getRemainingWarmupSeconds() {
        return remainingWarmup;
    }

    public void resetTimers() {
        this.remainingCooldown = 0;
        // The cooldown is cleared, but the warmup restarts at its full length. Warmup 3 means
        // three ticks pass before the next spawn check.
        this.remainingWarmup = warmupSeconds;
    }

    public String getWorldName() {
        return location == null || location.getWorld() == null ? null : location.getWorld().getName();
    }

    public String getChunkString() {
        return getWorldName() + "," + location.getChunkX() + "," + location.getChunkZ();
    }

    private boolean playersNearby() {
        if (!checkForPlayers) {
            return true;
        }
        // Distances are compared squared, and the double cast avoids int overflow. A range of 40
        // gives 1600.
        final double range = (double) activationRange * activationRange;
        for (AbstractPlayer player : getPlugin().getBootstrap().getOnlinePlayers()) {
            // Players in other worlds never count.
            if (player.getWorld().equals(location.getWorld()) && player.getLocation().distanceSquared(location) <= range) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called once a second by the spawner clock.
     */
    public void tickTimers() {
        // Timers stay frozen while the spawner is unloaded or its chunk is not loaded.
        if (!loaded || location == null || !location.isChunkLoaded()) {
            return;
        }
        // The warmup runs down before the cooldown, by one per tick, and a tick that counts down
        // does nothing else.
        if (remainingWarmup > 0) {
            remainingWarmup--;
            return;
        }
        if (remainingCooldown > 0) {
            remainingCooldown--;
            return;
        }
        // With UseTimer off, the timers still count down but nothing spawns on its own; spawn()
        // can still be called directly.
        if (!useTimer) {
            return;
        }
        // A full spawner, or one with no player near, retries every tick without starting the
        // cooldown.
        if (getNumberOfMobs() >= maxMobs || !playersNearby()) {
            return;
        }
        for (SkillCondition condition : conditions) {
            if (!condition.evaluateSpawner(this, location)) {
                return;
            }
        }
        spawn();
        // The cooldown restarts even when spawn() made no mob. With Cooldown 0, the spawner tries
        // every tick.
        remainingCooldown = cooldownSeconds;
    }

    /**
     * Spawns one round of mobs (at most up to the maximum).
     */
    public List<ActiveMob> spawn() {
        final List<ActiveMob> spawned = new ArrayList<>();
        final Optional<MythicMob> type = getType();
        if (type.isEmpty()) {
            MythicLogger.error("Spawner {0}: unknown mob type {1}", internalName, typeName);
            return spawned;
        }
        // Live mobs are recounted on each pass. MobsPerSpawn 3 with MaxMobs 5 and 4 mobs alive
        // spawns one mob.
        for (int i = 0; i < mobsPerSpawn && getNumberOfMobs() < maxMobs; i++) {
            AbstractLocation at = location.clone();
            // With no radius, every mob spawns at the spawner's exact location.
            if (spawnRadius > 0 || spawnRadiusY > 0) {
                at = io.lumine.mythic.core.mobs.MobExecutor.findSafeSpawnLocation(location, spawnRadius, spawnRadiusY, 2, true, false);
            }
            final ActiveMob am = type.get().spawn(at, mobLevel, SpawnReason.SPAWNER, null, this);
            // A failed spawn still uses up one of the MobsPerSpawn attempts.
            if (am != null) {
                trackMob(am);
                spawned.add(am);
            }
        }
        return spawned;
    }

    public void unloadSpawner() {
        // This only stops ticking; tracked mobs and timer values are kept.
        this.loaded = false;
    }

    public void loadSpawner() {
        this.loaded = true;
    }

    /**
     * Writes the spawner to its file.
     */
    public void save() {
        // A spawner without a file exists only in memory.
        if (file == null) {
            return;
        }
        // The file is loaded first so that its other sections are kept; only this spawner's keys
        // are overwritten.
        final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        final String path = internalName + ".";
        config.set(path + "MobName", typeName);
        config.set(path + "World", getWorldName());
        config.set(path + "X", location.getX());
        config.set(path + "Y", location.getY());
        config.set(path + "Z", location.getZ());
        config.set(path + "Yaw", (double) yaw);
        config.set(path + "Pitch", (double) pitch);
        config.set(path + "SpawnerGroup", group);
        config.set(path + "MobLevel", mobLevel);
        config.set(path + "MobsPerSpawn", mobsPerSpawn);
        config.set(path + "MaxMobs", maxMobs);
        config.set(path + "Radius", spawnRadius);
        config.set(path + "RadiusY", spawnRadiusY);
        config.set(path + "Cooldown", cooldownSeconds);
        config.set(path + "Warmup", warmupSeconds);
        config.set(path + "UseTimer", useTimer);
        config.set(path + "ShowFlames", showFlames);
        config.set(path + "ActivationRange", activationRange);
        config.set(path + "ScalingRange", scalingRange);
        config.set(path + "LeashRange", leashRange);
        config.set(path + "HealOnLeash", healOnLeash);
        config.set(path + "ResetThreatOnLeash", resetThreatOnLeash);
        config.set(path + "Breakable", breakable);
        config.set(path + "CheckForPlayers", checkForPlayers);
        config.set(path + "RemainingCooldown", remainingCooldown);
        config.set(path + "RemainingWarmup", remainingWarmup);
        config.set(path + "Conditions", conditionLines);
        try {
            // Failures, including a folder that cannot be created, are logged rather than thrown.
            file.getParentFile().mkdirs();
            config.save(file);
        } catch (Exception ex) {
            MythicLogger.error("Could not save spawner {0}: {1}", internalName, ex.getMessage());
        }
    }

    @Override
    public String toString() {
        return "MythicSpawner{" + internalName + "}";
    }
}
