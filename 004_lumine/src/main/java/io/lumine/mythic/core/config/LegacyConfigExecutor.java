/*
 * Holds one field per setting of the old single config file, each starting at its initializer, and
 * fills them in one loadSettings pass that maps fixed dotted YAML paths onto fields. The
 * constructor reads nothing, so until loadSettings runs every getter returns the initializer.
 * Private fields are read through Lombok getters and public ones directly. No method here writes
 * back to the file.
 */
package io.lumine.mythic.core.config;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.io.File;

import lombok.Getter;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads the settings of the old single config.yml so that they can be moved into the split
 * config files. Each setting keeps the default of the new file when the old file does not set it.
 */
public class LegacyConfigExecutor {

    /**
     * Used only to locate config.yml inside the data folder.
     */
    private final MythicBukkit plugin;

    /**
     * Boxed Boolean fields are unboxed when passed as the fallback in loadSettings, so each must
     * hold a non-null value when it runs or the unboxing throws NullPointerException; every
     * initializer here gives one.
     */
    @Getter private Boolean allowMetrics = true;
    @Getter private Boolean allowUpdateChecking = true;
    @Getter private Boolean useCompatibilityMode = false;
    @Getter private Boolean doErrorLogging = true;
    @Getter private Boolean loadExampleConfigs = true;
    @Getter private int debugLevel = 0;
    @Getter private boolean debugMode = false;
    @Getter private boolean debugSpawners = false;
    @Getter private int clockIntervalMain = 1;
    @Getter private int bossBarUpdateInterval = 20;
    /**
     * Initial value 5 * 60 = 300, replaced only when Configuration.Clock.Saving holds a number.
     */
    @Getter private int clockIntervalSaving = 5 * 60;
    @Getter private int spawningInterval = 2;
    @Getter private int clockIntervalRandomSpawning = 1;
    @Getter private int scanInterval = 10;
    /**
     * Initial value 10 * 60 = 600, replaced only when Configuration.Clock.Cleanup holds a number.
     */
    @Getter private int clnrInterval = 10 * 60;
    public boolean compatHeroesXPEnable = false;
    public boolean compatHeroesShowXPMessage = false;
    public String compatHeroesXPMessageFormat = "";
    public boolean compatMcMMOShowXPMessage = false;
    public String compatMcMMOXPMessageFormat = "";
    public boolean compatSkillAPIShowXPMessage = false;
    public String compatSkillAPIXPMessageFormat = "";
    public boolean compatVaultShowMoneyMessage = false;
    public String compatVaultMoneyMessageFormat = "";
    @Getter private Boolean mobsDespawnByDefault = true;
    @Getter private boolean cancelDamageIfZero = false;
    /**
     * Starts as null, so with no KillMessagePrefix in the file the getter returns null and callers
     * must handle it.
     */
    @Getter private String killMessagePrefix = null;
    @Getter private Boolean preventOtherDropsByDefault = false;
    /**
     * Both equations stay null unless the file sets them; the text is stored as read and not
     * parsed here.
     */
    @Getter private String scalingEquationDamage = null;
    @Getter private String scalingEquationHealth = null;
    public boolean updateItems = true;
    public boolean targetSelf = false;
    public boolean targetPlayers = true;
    public boolean targetArmorStands = false;
    public boolean targetMarkers = false;
    public boolean targetCreativeMode = true;
    public boolean targetSpectatorMode = true;
    public boolean targetCitizensNPCs = false;
    public boolean targetAnimals = true;
    public boolean targetCreatures = true;
    public boolean targetMonsters = true;
    public boolean targetWaterMobs = true;
    public boolean targetFlyingMobs = true;
    public boolean targetSameFaction = true;
    public boolean targetOwner = true;
    public boolean targetNonMythic = true;
    public boolean targetVillagers = true;
    public boolean rsGeneratePoints = false;
    /**
     * Radius defaults are 64 for the maximum, 12 for the minimum and 16 for the vertical radius;
     * each is read from its own key and stored as read.
     */
    public int randomSpawningPlayerRadiusMax = 64;
    public int randomSpawningPlayerRadiusMin = 12;
    public int randomSpawningPlayerRadiusY = 16;
    /**
     * Points per second for each kind of spawn point; Lava and Ground start at 0.
     */
    public int rsPointsPerSecondLand = 10;
    public int rsPointsPerSecondAir = 1;
    public int rsPointsPerSecondSea = 1;
    public int rsPointsPerSecondLava = 0;
    public int rsPointsPerSecondGround = 0;
    public boolean rsDespawnVanillaOutsideRadius = true;
    public int rsMaxGenerationTimeMillis = 5;
    public boolean vanillaSpawnsDisabled = false;

    /**
     * Only stores the plugin; no file access happens until loadSettings.
     */
    public LegacyConfigExecutor(MythicBukkit plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads every setting from config.yml in one pass. Each call uses the fields' current values
     * as fallbacks, so after a second call a key removed from the file keeps the value from the
     * first call rather than the initializer.
     */
    public void loadSettings() {
        final File file = new File(plugin.getDataFolder(), "config.yml");
        // A missing file is not an error: all fields keep their current values and nothing is
        // created on disk.
        if (!file.exists()) {
            return;
        }
        // Bukkit's loadConfiguration logs a read or parse failure and returns an empty
        // configuration, so a broken file behaves like one with no keys.
        final FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Each getter passes the field's current value as the fallback. getBoolean returns it when
        // the path is unset or not a boolean, so AllowMetrics: "yes" written as a quoted string
        // leaves allowMetrics at true.
        this.allowMetrics = config.getBoolean("Configuration.General.AllowMetrics", this.allowMetrics);
        this.allowUpdateChecking = config.getBoolean("Configuration.General.CheckForUpdates", this.allowUpdateChecking);
        this.useCompatibilityMode = config.getBoolean("Configuration.General.CompatibilityMode", this.useCompatibilityMode);
        this.doErrorLogging = config.getBoolean("Configuration.General.ErrorLogging", this.doErrorLogging);
        this.loadExampleConfigs = config.getBoolean("Configuration.General.LoadExampleConfigs", this.loadExampleConfigs);
        // getInt falls back the same way when the value is not a number; a decimal such as 2.5 is
        // truncated by Bukkit to 2.
        this.debugLevel = config.getInt("Configuration.General.DebugLevel", this.debugLevel);
        this.debugMode = config.getBoolean("Configuration.General.DebugMode", this.debugMode);
        this.debugSpawners = config.getBoolean("Configuration.General.DebugSpawners", this.debugSpawners);
        this.clockIntervalMain = config.getInt("Configuration.Clock.Main", this.clockIntervalMain);
        this.bossBarUpdateInterval = config.getInt("Configuration.Clock.Bars", this.bossBarUpdateInterval);
        this.clockIntervalSaving = config.getInt("Configuration.Clock.Saving", this.clockIntervalSaving);
        this.spawningInterval = config.getInt("Configuration.Clock.Spawners", this.spawningInterval);
        this.clockIntervalRandomSpawning = config.getInt("Configuration.Clock.RandomSpawning", this.clockIntervalRandomSpawning);
        this.scanInterval = config.getInt("Configuration.Clock.Scanner", this.scanInterval);
        this.clnrInterval = config.getInt("Configuration.Clock.Cleanup", this.clnrInterval);
        this.compatHeroesXPEnable = config.getBoolean("Configuration.Compatibility.Heroes.Enabled", this.compatHeroesXPEnable);
        this.compatHeroesShowXPMessage = config.getBoolean("Configuration.Compatibility.Heroes.ShowXPMessage", this.compatHeroesShowXPMessage);
        // getString returns the text form of any set value, so a number 5 becomes "5"; an unset
        // key keeps the current format string.
        this.compatHeroesXPMessageFormat = config.getString("Configuration.Compatibility.Heroes.XPMessageFormat", this.compatHeroesXPMessageFormat);
        this.compatMcMMOShowXPMessage = config.getBoolean("Configuration.Compatibility.McMMO.ShowXPMessage", this.compatMcMMOShowXPMessage);
        this.compatMcMMOXPMessageFormat = config.getString("Configuration.Compatibility.McMMO.XPMessageFormat", this.compatMcMMOXPMessageFormat);
        this.compatSkillAPIShowXPMessage = config.getBoolean("Configuration.Compatibility.SkillAPI.ShowXPMessage", this.compatSkillAPIShowXPMessage);
        this.compatSkillAPIXPMessageFormat = config.getString("Configuration.Compatibility.SkillAPI.XPMessageFormat", this.compatSkillAPIXPMessageFormat);
        this.compatVaultShowMoneyMessage = config.getBoolean("Configuration.Compatibility.Vault.ShowMoneyMessage", this.compatVaultShowMoneyMessage);
        this.compatVaultMoneyMessageFormat = config.getString("Configuration.Compatibility.Vault.MoneyMessageFormat", this.compatVaultMoneyMessageFormat);
        // Despawn and PreventOtherDrops are read from DefaultMobOptions, while CancelDamageIfZero
        // and KillMessagePrefix are read from Mobs. The path decides where each value comes from,
        // not the order of the fields.
        this.mobsDespawnByDefault = config.getBoolean("Configuration.DefaultMobOptions.Despawn", this.mobsDespawnByDefault);
        this.cancelDamageIfZero = config.getBoolean("Configuration.Mobs.CancelDamageIfZero", this.cancelDamageIfZero);
        // The fallback is the current field, which is null on the first call, so an absent key
        // leaves the prefix null.
        this.killMessagePrefix = config.getString("Configuration.Mobs.KillMessagePrefix", this.killMessagePrefix);
        this.preventOtherDropsByDefault = config.getBoolean("Configuration.DefaultMobOptions.PreventOtherDrops", this.preventOtherDropsByDefault);
        this.scalingEquationDamage = config.getString("Configuration.MobLeveling.ScalingEquations.Damage", this.scalingEquationDamage);
        this.scalingEquationHealth = config.getString("Configuration.MobLeveling.ScalingEquations.Health", this.scalingEquationHealth);
        this.updateItems = config.getBoolean("Configuration.ItemUpdating.Enabled", this.updateItems);
        this.targetSelf = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetSelf", this.targetSelf);
        this.targetPlayers = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetPlayers", this.targetPlayers);
        this.targetArmorStands = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetArmorStands", this.targetArmorStands);
        this.targetMarkers = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetMarkers", this.targetMarkers);
        this.targetCreativeMode = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetCreativeMode", this.targetCreativeMode);
        this.targetSpectatorMode = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetSpectatorMode", this.targetSpectatorMode);
        this.targetCitizensNPCs = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetCitizensNPCs", this.targetCitizensNPCs);
        this.targetAnimals = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetAnimals", this.targetAnimals);
        this.targetCreatures = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetCreatures", this.targetCreatures);
        this.targetMonsters = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetMonsters", this.targetMonsters);
        this.targetWaterMobs = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetWaterMobs", this.targetWaterMobs);
        this.targetFlyingMobs = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetFlyingMobs", this.targetFlyingMobs);
        this.targetSameFaction = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetSameFaction", this.targetSameFaction);
        this.targetOwner = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetOwner", this.targetOwner);
        this.targetNonMythic = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetNonMythic", this.targetNonMythic);
        this.targetVillagers = config.getBoolean("Configuration.Targeters.DefaultEntityFilters.TargetVillagers", this.targetVillagers);
        this.rsGeneratePoints = config.getBoolean("Configuration.RandomSpawning.GenerateSpawnPoints", this.rsGeneratePoints);
        // The maximum radius is read from SpawnRadiusPerPlayer, which has no Max suffix; the
        // minimum and vertical radii use the Min and Y suffixes.
        this.randomSpawningPlayerRadiusMax = config.getInt("Configuration.RandomSpawning.SpawnRadiusPerPlayer", this.randomSpawningPlayerRadiusMax);
        this.randomSpawningPlayerRadiusMin = config.getInt("Configuration.RandomSpawning.SpawnRadiusPerPlayerMin", this.randomSpawningPlayerRadiusMin);
        this.randomSpawningPlayerRadiusY = config.getInt("Configuration.RandomSpawning.SpawnRadiusPerPlayerY", this.randomSpawningPlayerRadiusY);
        this.rsPointsPerSecondLand = config.getInt("Configuration.RandomSpawning.PointsPerSecond.Land", this.rsPointsPerSecondLand);
        this.rsPointsPerSecondAir = config.getInt("Configuration.RandomSpawning.PointsPerSecond.Air", this.rsPointsPerSecondAir);
        this.rsPointsPerSecondSea = config.getInt("Configuration.RandomSpawning.PointsPerSecond.Sea", this.rsPointsPerSecondSea);
        this.rsPointsPerSecondLava = config.getInt("Configuration.RandomSpawning.PointsPerSecond.Lava", this.rsPointsPerSecondLava);
        this.rsPointsPerSecondGround = config.getInt("Configuration.RandomSpawning.PointsPerSecond.Ground", this.rsPointsPerSecondGround);
        // This field is filled from DespawnLazyRandomMobs; the key and the field are named
        // differently, so trace this setting by its key.
        this.rsDespawnVanillaOutsideRadius = config.getBoolean("Configuration.RandomSpawning.DespawnLazyRandomMobs", this.rsDespawnVanillaOutsideRadius);
        this.rsMaxGenerationTimeMillis = config.getInt("Configuration.RandomSpawning.MaxGenerationTime", this.rsMaxGenerationTimeMillis);
        // Last read of the pass; nothing is validated or saved afterwards, so values are used
        // exactly as the file gives them.
        this.vanillaSpawnsDisabled = config.getBoolean("Configuration.RandomSpawning.DisableVanillaSpawns", this.vanillaSpawnsDisabled);
    }
}
