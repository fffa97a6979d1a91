/*
 * Loads, writes and reloads the plugin's split configuration and drives the full reload of every
 * manager. Static Property constants each bind a config scope, a key relative to the
 * "Configuration" node, and a default. loadConfigSettings reads them, with this object as holder,
 * into instance and static fields that other code reads. load() pauses the clock, writes missing
 * files, reads settings, loads packs, placeholders, stats, items, skills, mobs, drops, spawns,
 * spawners and menus in that order, then runs second passes; unload() saves first and then tears
 * managers down. Placeholder objects are cached per type and source text until unload.
 */
package io.lumine.mythic.core.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.ConfigManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.IPlaceholder;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderColor;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderLong;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.placeholders.PlaceholderTime;
import io.lumine.mythic.api.skills.placeholders.PlaceholderVector;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.api.skills.stats.StatManager;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;
import io.lumine.mythic.bukkit.events.MythicReloadEvent;
import io.lumine.mythic.bukkit.utils.config.ConfigMerger;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.ChromaProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.DoubleProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.EnumProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.MaterialProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.Node2StringProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.files.Folders;
import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.tasks.LumineAsyncExecutor;
import io.lumine.mythic.bukkit.utils.tasks.LumineExecutors;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.WorldScaling;
import io.lumine.mythic.core.skills.SkillString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderParser;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderAngleImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderBooleanImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderColorImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderDoubleImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderFloatImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderIntImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderLongImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderStringImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderTimeImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderVectorImpl;
import io.lumine.mythic.core.skills.placeholders.parsers.PolymorphicPlaceholderImpl;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.spawning.random.GeneratorType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Display;

@SuppressWarnings({"deprecation", "FieldCanBeLocal"})
@Getter
public class ConfigExecutor extends ReloadableModule<MythicBukkit> implements ConfigManager, PropertyHolder {

    // General
    private static final DoubleProp VERSION = Property.Double(Scope.CONFIG_GENERAL, "Version");
    // Each constant is read or written through this object as PropertyHolder. In the shown code
    // this flag is only written, by convertLegacyConfigValues. loadConfigSettings reads the same
    // key straight from the nested general config instead.
    private static final BooleanProp GENERAL_ALLOW_METRICS = Property.Boolean(Scope.CONFIG_GENERAL, "General.AllowMetrics", true);
    private static final BooleanProp GENERAL_CHECK_UPDATES = Property.Boolean(Scope.CONFIG_GENERAL, "General.CheckForUpdates", true);
    private static final BooleanProp GENERAL_COMPATIB_MODE = Property.Boolean(Scope.CONFIG_GENERAL, "General.CompatibilityMode", false);
    private static final BooleanProp GENERAL_ERROR_LOGGING = Property.Boolean(Scope.CONFIG_GENERAL, "General.ErrorLogging", true);
    // This is the setting that shouldLoadExampleConfigs reads by its full path,
    // Configuration.General.LoadExampleConfigs. That full path is why the keys here are relative
    // to the propertyNode root.
    private static final BooleanProp GENERAL_LOAD_EXAMPLES = Property.Boolean(Scope.CONFIG_GENERAL, "General.LoadExampleConfigs", true);
    private static final StringProp GENERAL_LANGUAGE = Property.String(Scope.CONFIG_GENERAL, "General.Language", "en-us");

    // General Developer Options
    private static final IntProp DEBUG_LEVEL = Property.Int(Scope.CONFIG_GENERAL, "General.DebugLevel", 0);
    // The default of -1 leaves the async executor's thread limit alone. loadConfigSettings calls
    // setThreadLimit only for values above zero; zero and negative values fall through to the
    // virtual-thread check.
    private static final IntProp THREAD_POOL = Property.Int(Scope.CONFIG_GENERAL, "General.ThreadPoolSize", -1);
    // Consulted only when ThreadPoolSize is zero or negative. With a positive pool size, such as
    // 4, this flag is never looked at.
    private static final BooleanProp USE_VIRTUAL_THREADS = Property.Boolean(Scope.CONFIG_GENERAL, "General.UseVirtualThreads", false);
    private static final BooleanProp DEBUG_MODE = Property.Boolean(Scope.CONFIG_GENERAL, "General.DebugMode", false);
    private static final BooleanProp DEBUG_SPAWNERS = Property.Boolean(Scope.CONFIG_GENERAL, "General.DebugSpawners", false);

    private static final BooleanProp ANNOUNCE_OP_RELOAD = Property.Boolean(Scope.CONFIG_GENERAL, "General.AnnounceOpReload", false);

    // Clock
    private static final IntProp CLOCK_SPEED = Property.Int(Scope.CONFIG_GENERAL, "Clock.Main", 1);
    private static final IntProp CLOCK_BARS = Property.Int(Scope.CONFIG_GENERAL, "Clock.Bars", 20);
    // The clock values are plain integers copied into the clock fields on each settings load.
    // Saving defaults to 5 * 60 = 300 and Cleanup to 10 * 60 = 600, the same numbers as the
    // clockIntervalSaving and clockCleaningInterval initializers.
    private static final IntProp CLOCK_SAVING = Property.Int(Scope.CONFIG_GENERAL, "Clock.Saving", 5 * 60);
    private static final IntProp CLOCK_SPAWNS = Property.Int(Scope.CONFIG_GENERAL, "Clock.Spawners", 2);
    private static final IntProp CLOCK_RANDOM_SPAWNING = Property.Int(Scope.CONFIG_GENERAL, "Clock.RandomSpawning", 1);
    private static final IntProp CLOCK_SCANNER = Property.Int(Scope.CONFIG_GENERAL, "Clock.Scanner", 10);
    private static final IntProp CLOCK_CLEANUP = Property.Int(Scope.CONFIG_GENERAL, "Clock.Cleanup", 10 * 60);

    // Compatibility
    private static final BooleanProp COMPAT_HEROES_XP_ENABLE = Property.Boolean(Scope.CONFIG_GENERAL, "Compatibility.Heroes.Enabled", false);
    private static final BooleanProp COMPAT_HEROES_SHOW_XP_MESSAGE = Property.Boolean(Scope.CONFIG_GENERAL, "Compatibility.Heroes.ShowXPMessage", false);
    // Message formats default to an empty string. After loading, each is passed through
    // SkillString.convertLegacyVariables before it is stored in its public static field.
    private static final StringProp COMPAT_HEROES_XP_MESSAGE_FORMAT = Property.String(Scope.CONFIG_GENERAL, "Compatibility.Heroes.XPMessageFormat", "");

    private static final BooleanProp COMPAT_MCMMO_SHOW_XP_MESSAGE = Property.Boolean(Scope.CONFIG_GENERAL, "Compatibility.McMMO.ShowXPMessage", false);
    private static final StringProp COMPAT_MCMMO_XP_MESSAGE_FORMAT = Property.String(Scope.CONFIG_GENERAL, "Compatibility.McMMO.XPMessageFormat", "");

    private static final BooleanProp COMPAT_SKILLAPI_SHOW_XP_MESSAGE = Property.Boolean(Scope.CONFIG_GENERAL, "Compatibility.SkillAPI.ShowXPMessage", false);
    private static final StringProp COMPAT_SKILLAPI_XP_MESSAGE_FORMAT = Property.String(Scope.CONFIG_GENERAL, "Compatibility.SkillAPI.XPMessageFormat", "");

    private static final BooleanProp COMPAT_VAULT_SHOW_MONEY_MESSAGE = Property.Boolean(Scope.CONFIG_GENERAL, "Compatibility.Vault.ShowMoneyMessage", false);
    private static final StringProp COMPAT_VAULT_MONEY_MESSAGE_FORMAT = Property.String(Scope.CONFIG_GENERAL, "Compatibility.Vault.MoneyMessageFormat", "");

    // Packets
    private static final DoubleProp PACKET_MIN_POS_DELTA = Property.Double(Scope.CONFIG_GENERAL, "Packet.MinimumPositionDelta", 0.5 * 1.52587890625e-05);
    // The particle settings and the visibility values All, Decreased and Minimal, each defaulting
    // to 100, are copied unchanged into the matching fields; none of them is range-checked here.
    private static final BooleanProp PARTICLES_RESPECT_CLIENT_VISIBILITY = Property.Boolean(Scope.CONFIG_GENERAL, "Particles.RespectClientVisibility", false);
    private static final IntProp PARTICLES_VISIBILITY_ALL = Property.Int(Scope.CONFIG_GENERAL, "Particles.Visibility.All", 100);
    private static final IntProp PARTICLES_VISIBILITY_DECREASED = Property.Int(Scope.CONFIG_GENERAL, "Particles.Visibility.Decreased", 100);
    private static final IntProp PARTICLES_VISIBILITY_MINIMAL = Property.Int(Scope.CONFIG_GENERAL, "Particles.Visibility.Minimal", 100);
    private static final BooleanProp PARTICLES_TICK_BATCH = Property.Boolean(Scope.CONFIG_GENERAL, "Particles.TickBatch", false);
    private static final IntProp PARTICLES_BUNDLE_SIZE = Property.Int(Scope.CONFIG_GENERAL, "Particles.BundleSize", 256);
    private static final BooleanProp ASYNC_PATHFINDING = Property.Boolean(Scope.CONFIG_GENERAL, "AsyncPathfinding.Enabled", false);
    private static final IntProp ASYNC_PATHFINDING_THREADS = Property.Int(Scope.CONFIG_GENERAL, "AsyncPathfinding.Threads", 1);

    // Mobs
    private static final BooleanProp CANCEL_DAMAGE_IF_0 = Property.Boolean(Scope.CONFIG_MOBS, "Mobs.CancelDamageIfZero", false);
    // The default is null. loadConfigSettings stores both null and an empty string as a null
    // killMessagePrefix, and parses special characters for any other value.
    private static final StringProp MOBS_KILL_MESSAGE_PREFIX = Property.String(Scope.CONFIG_MOBS, "Mobs.KillMessagePrefix", null);

    // Drops
    private static final StringProp DROPS_DEFAULT_DROPMETHOD = Property.String(Scope.CONFIG_MOBS, "MobDrops.DefaultDropMethod", DropMethod.VANILLA.name());
    private static final BooleanProp DROPS_DEFAULT_PERPLAYER = Property.Boolean(Scope.CONFIG_MOBS, "MobDrops.DoPerPlayerDropsByDefault", false);
    private static final BooleanProp DROPS_DEFAULT_LOOTSPLOSION = Property.Boolean(Scope.CONFIG_MOBS, "MobDrops.DoLootsplosionByDefault", false);
    private static final BooleanProp DROPS_DEFAULT_CLIENTSIDE = Property.Boolean(Scope.CONFIG_MOBS, "MobDrops.DoClientsideDropsByDefault", false);
    private static final BooleanProp DROPS_DEFAULT_NAME_HOLOGRAM = Property.Boolean(Scope.CONFIG_MOBS, "MobDrops.DoHologramNameByDefault", false);
    private static final BooleanProp DROPS_DEFAULT_ITEM_GLOW = Property.Boolean(Scope.CONFIG_MOBS, "MobDrops.DoItemGlowByDefault", false);
    private static final BooleanProp DROPS_DEFAULT_ITEM_BEAM = Property.Boolean(Scope.CONFIG_MOBS, "MobDrops.DoItemBeamByDefault", false);
    private static final BooleanProp DROPS_DEFAULT_ITEM_VFX = Property.Boolean(Scope.CONFIG_MOBS, "MobDrops.DoItemVFXByDefault", false);
    private static final MaterialProp DROPS_DEFAULT_ITEM_VFX_MATERIAL = Property.Material(Scope.CONFIG_MOBS, "MobDrops.DefaultItemVFX.Material", Material.POTION);
    private static final IntProp DROPS_DEFAULT_ITEM_VFX_MODEL = Property.Int(Scope.CONFIG_MOBS, "MobDrops.DefaultItemVFX.Model", 1);
    // The default is null. While this stays null or empty, the after-load task in
    // loadConfigSettings returns before registering any generated drop item.
    private static final StringProp DROPS_DEFAULT_ITEM_VFX_GENERATION = Property.String(Scope.CONFIG_MOBS, "MobDrops.DefaultItemVFX.Generation", null);
    private static final StringListProp DROPS_DEFAULT_DEATH_HOLOGRAM = Property.StringList(Scope.CONFIG_MOBS, "MobDrops.DefaultDeathHologram");

    // 5 * 20 * 60 evaluates to 6000. The value is stored in the boxed Integer field
    // hologramLeaderboardTimeout.
    private static final IntProp DROPS_DEFAULT_LEADERBOARD_TIMEOUT = Property.Int(Scope.CONFIG_MOBS, "MobDrops.DefaultLeaderboardTimeout", 5 * 20 * 60);
    private static final StringListProp DROPS_DEFAULT_CHAT_MESSAGE = Property.StringList(Scope.CONFIG_MOBS, "MobDrops.DefaultDeathChatMessage");
    // Accepts either a percentage string such as "1%" or a bare number. loadConfigSettings turns
    // it into a fraction: "1%" becomes 0.01, and "5" (above 1) becomes 0.05.
    private static final StringProp DROPS_PER_PLAYER_PERCENT = Property.String(Scope.CONFIG_MOBS, "MobDrops.MinimumDamagePercentForDrops", "1%");

    // Despawning Defaults
    private static final BooleanProp MOBS_DESPAWN_BY_DEFAULT = Property.Boolean(Scope.CONFIG_MOBS, "DefaultMobOptions.Despawn", true);
    private static final BooleanProp PREVENT_OTHER_DROPS_BY_DEFAULT = Property.Boolean(Scope.CONFIG_MOBS, "DefaultMobOptions.PreventOtherDrops", false);
    private static final BooleanProp PREVENT_VANILLA_DAMAGE_BY_DEFAULT = Property.Boolean(Scope.CONFIG_MOBS, "DefaultMobOptions.PreventVanillaDamage", false);

    // Spawn Egg
    private static final StringProp EGG_DEFAULT_ITEM_DISPLAY = Property.String(Scope.CONFIG_MOBS, "MobEggs.DefaultDisplay", "<mob.name> Spawn Egg");
    private static final MaterialProp EGG_DEFAULT_ITEM_MATERIAL = Property.Material(Scope.CONFIG_MOBS, "MobEggs.Material", Material.PIG_SPAWN_EGG);
    // The default is null. A purely numeric value becomes the egg item's model data, and any other
    // text is kept as a placeholder only on newer servers; see the egg task in loadConfigSettings.
    private static final StringProp EGG_DEFAULT_ITEM_MODEL = Property.String(Scope.CONFIG_MOBS, "MobEggs.Model", null);
    private static final StringListProp EGG_DEFAULT_ITEM_LORE = Property.StringList(Scope.CONFIG_MOBS, "MobEggs.DefaultLore", Lists.newArrayList(
            "<dark_gray>A Mythical Egg that can</dark_gray>",
            "<dark_gray>be used to resurrect a</dark_gray>",
            "<dark_gray><mob.name></dark_gray>"
    ));

    // Mob Displays
    // Mount Holograms
    private static final DoubleProp HOLOGRAM_GLOBAL_OFFSET = Property.Double(Scope.CONFIG_MOBS, "Holograms.GlobalOffset", 0.25D);

    // Cast Bars
    private static final ChromaProp HOLOGRAM_CASTBAR_INFO_BACKGROUND = Property.Chroma(Scope.CONFIG_MOBS, "Holograms.CastBar.InfoBackground", Chroma.of(0, 0, 0, 0));
    // Billboarding strings are upper-cased and passed to Display.Billboard.valueOf, so "vertical"
    // works as well as "VERTICAL". An unknown name is logged and leaves the field with its
    // previous value.
    private static final StringProp HOLOGRAM_CASTBAR_INFO_BILLBOARDING = Property.String(Scope.CONFIG_MOBS, "Holograms.CastBar.InfoBillboarding", "VERTICAL");
    private static final DoubleProp HOLOGRAM_CASTBAR_INFO_OFFSET = Property.Double(Scope.CONFIG_MOBS, "Holograms.CastBar.InfoOffset", 1D);

    private static final ChromaProp HOLOGRAM_CASTBAR_CAST_BACKGROUND = Property.Chroma(Scope.CONFIG_MOBS, "Holograms.CastBar.CastBackground", Chroma.of(0, 0, 0, 0));
    private static final StringProp HOLOGRAM_CASTBAR_CAST_BILLBOARDING = Property.String(Scope.CONFIG_MOBS, "Holograms.CastBar.CastBillboarding", "VERTICAL");
    private static final DoubleProp HOLOGRAM_CASTBAR_CAST_OFFSET = Property.Double(Scope.CONFIG_MOBS, "Holograms.CastBar.CastOffset", 1D);

    // Health Bar
    private static final ChromaProp HOLOGRAM_HEALTHBAR_BACKGROUND = Property.Chroma(Scope.CONFIG_MOBS, "Holograms.HealthBar.Background", Chroma.of(0, 0, 0, 0));
    private static final StringProp HOLOGRAM_HEALTHBAR_BILLBOARDING = Property.String(Scope.CONFIG_MOBS, "Holograms.HealthBar.Billboarding", "VERTICAL");
    // The only negative display offset default. It is narrowed to float when loaded.
    private static final DoubleProp HOLOGRAM_HEALTHBAR_OFFSET = Property.Double(Scope.CONFIG_MOBS, "Holograms.HealthBar.Offset", -0.05D);
    private static final IntProp HOLOGRAM_HEALTHBAR_LENGTH = Property.Int(Scope.CONFIG_MOBS, "Holograms.HealthBar.Length", 50);
    // Either three comma-separated numbers or a single number. A single number such as "2" becomes
    // the vector (2, 2, 2); any other count of parts is logged and rejected.
    private static final StringProp HOLOGRAM_HEALTHBAR_SCALE = Property.String(Scope.CONFIG_MOBS, "Holograms.HealthBar.Scale", "0.4,0.4,0.4");

    // Mob Names Holograms
    private static final ChromaProp HOLOGRAM_NAMEPLATE_BACKGROUND = Property.Chroma(Scope.CONFIG_MOBS, "Holograms.Nameplate.Background", Chroma.of(0, 0, 0, 60));
    private static final StringProp HOLOGRAM_NAMEPLATE_BILLBOARDING = Property.String(Scope.CONFIG_MOBS, "Holograms.Nameplate.Billboarding", "VERTICAL");
    private static final DoubleProp HOLOGRAM_NAMEPLATE_OFFSET = Property.Double(Scope.CONFIG_MOBS, "Holograms.Nameplate.Offset", 0D);
    // Unlike the health bar scale, this string is stored as-is in hologramNameplateScale without
    // being parsed or checked.
    private static final StringProp HOLOGRAM_NAMEPLATE_SCALE = Property.String(Scope.CONFIG_MOBS, "Holograms.Nameplate.Scale", "1,1,1");

    // Speech Holograms
    private static final ChromaProp HOLOGRAM_SPEECH_BACKGROUND = Property.Chroma(Scope.CONFIG_MOBS, "Holograms.Speech.Background", Chroma.of(255, 255, 255, 100));
    private static final StringProp HOLOGRAM_SPEECH_BILLBOARDING = Property.String(Scope.CONFIG_MOBS, "Holograms.Speech.Billboarding", "VERTICAL");
    private static final DoubleProp HOLOGRAM_SPEECH_OFFSET = Property.Double(Scope.CONFIG_MOBS, "Holograms.Speech.Offset", 0.4);
    private static final StringProp HOLOGRAM_SPEECH_PREFIX = Property.String(Scope.CONFIG_MOBS, "Holograms.Speech.LinePrefix", "<white>");

    // Leveling
    private static final StringProp SCALING_EQUATION_DAMAGE = Property.String(Scope.CONFIG_MOBS, "MobLeveling.ScalingEquations.Damage", null);
    private static final StringProp SCALING_EQUATION_HEALTH = Property.String(Scope.CONFIG_MOBS, "MobLeveling.ScalingEquations.Health", null);
    private static final StringProp SCALING_EQUATION_SCALE = Property.String(Scope.CONFIG_MOBS, "MobLeveling.ScalingEquations.Scale", null);
    // Maps stat names to expression text that may use the variables l and v. Entries that are
    // empty or "NONE" are skipped when the equations are built, and nothing is built unless
    // MythicBukkit.isVolatile() is true.
    private static final Node2StringProp SCALING_EQUATIONS = Property.Node2String(Scope.CONFIG_MOBS, "MobLeveling.ScalingEquations");
    // Maps stat names to modifier strings. They are stored unparsed after legacy alias
    // translation, so getStatDefaultLevelModifier can find them by StatType key.
    private static final Node2StringProp DEFAULT_LEVEL_MODIFIERS = Property.Node2String(Scope.CONFIG_MOBS, "MobLeveling.DefaultLevelModifiers");
    // Each entry is a world name. For each one, WorldScaling.initialize is called with
    // config-mobs.yml after WorldScaling.reset().
    private static final NodeListProp WORLD_SCALING_NODES = Property.NodeList(Scope.CONFIG_MOBS, "MobLeveling.WorldScaling");

    // Items
    private static final BooleanProp UPDATE_ITEMS = Property.Boolean(Scope.CONFIG_ITEMS, "ItemUpdating.Enabled", true);
    // Copied into the public static itemDefaultMaterial as a raw string. The value is not checked
    // against Material here.
    private static final StringProp ITEM_DEFAULT_MATERIAL = Property.String(Scope.CONFIG_ITEMS, "DefaultItemOptions.Material", "STONE");
    private static final StringProp ITEM_DEFAULT_PREVENTENCHANTING = Property.String(Scope.CONFIG_ITEMS, "DefaultItemOptions.PreventEnchanting", "false");
    private static final StringProp ITEM_DEFAULT_PREVENTCRAFTING = Property.String(Scope.CONFIG_ITEMS, "DefaultItemOptions.PreventCrafting", "modeled");
    private static final StringProp ITEM_DEFAULT_PREVENTANVILING = Property.String(Scope.CONFIG_ITEMS, "DefaultItemOptions.PreventAnviling", "default");
    private static final StringProp ITEM_DEFAULT_PREVENTSMITHING = Property.String(Scope.CONFIG_ITEMS, "DefaultItemOptions.PreventSmithing", "default");

    // Skills Default Targets
    private static final BooleanProp TARGET_SELF = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetSelf", false);
    private static final BooleanProp TARGET_PLAYERS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetPlayers", true);
    private static final BooleanProp TARGET_ARMOR_STANDS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetArmorStands", false);
    private static final BooleanProp TARGET_MARKERS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetMarkers", false);
    private static final BooleanProp TARGET_CREATIVE_MODE = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetCreativeMode", true);
    private static final BooleanProp TARGET_SPECTATOR_MODE = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetSpectatorMode", true);
    private static final BooleanProp TARGET_CITIZENS_NPCS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetCitizensNPCs", false);
    private static final BooleanProp TARGET_ANIMALS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetAnimals", true);
    private static final BooleanProp TARGET_CREATURES = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetCreatures", true);
    private static final BooleanProp TARGET_MONSTERS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetMonsters", true);
    private static final BooleanProp TARGET_WATER_MOBS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetWaterMobs", true);
    private static final BooleanProp TARGET_FLYING_MOBS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetFlyingMobs", true);
    private static final BooleanProp TARGET_SAME_FACTION = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetSameFaction", true);
    private static final BooleanProp TARGET_OWNER = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetOwner", true);
    private static final BooleanProp TARGET_NON_MYTHIC = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetNonMythic", true);
    private static final BooleanProp TARGET_VILLAGERS = Property.Boolean(Scope.CONFIG_SKILLS, "Targeters.DefaultEntityFilters.TargetVillagers", true);

    // Spawning
    private static final BooleanProp SPAWNERS_DISABLE_SAVING = Property.Boolean(Scope.CONFIG_SPAWNING, "Spawners.DisableCommandSaving", false);
    // Read together with GenerateSpawnPoints. After loading, the two are made to agree, so an
    // enabled generator never stays NONE.
    private static final EnumProp<GeneratorType> RS_GENERATOR = Property.Enum(Scope.CONFIG_SPAWNING, GeneratorType.class, "RandomSpawning.Generator", GeneratorType.NONE);
    private static final BooleanProp RS_GENERATE_POINTS = Property.Boolean(Scope.CONFIG_SPAWNING, "RandomSpawning.GenerateSpawnPoints", false);
    // The radius fields are copied as read. Nothing here checks that the minimum is below the
    // maximum.
    private static final IntProp RANDOM_SPAWNING_PLAYER_RADIUS_MAX = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.SpawnRadiusPerPlayer", 64);
    private static final IntProp RANDOM_SPAWNING_PLAYER_RADIUS_MIN = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.SpawnRadiusPerPlayerMin", 12);
    private static final IntProp RANDOM_SPAWNING_PLAYER_RADIUS_Y = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.SpawnRadiusPerPlayerY", 16);
    private static final DoubleProp RS_GROUP_DISTANCE = Property.Double(Scope.CONFIG_SPAWNING, "RandomSpawning.PlayerClusterDistance", 24D);
    private static final DoubleProp RS_LIMIT_MULTIPLIER = Property.Double(Scope.CONFIG_SPAWNING, "RandomSpawning.LimitMultiplier", 1.2D);
    private static final DoubleProp RS_GROUP_MULTIPLIER = Property.Double(Scope.CONFIG_SPAWNING, "RandomSpawning.LocalGroupMultiplier", 0.1D);
    // The global and local spawning limits both default to -1 and are stored unchanged.
    private static final IntProp RS_LIMIT = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.SpawningLimit", -1);
    private static final IntProp RS_LOCAL_LIMIT = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.LocalSpawningLimit", -1);
    // The Land value goes into randomSpawningPointsPerSecond, the one points field without a
    // terrain suffix.
    private static final IntProp RS_POINTS_PER_SECOND_LAND = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.PointsPerSecond.Land", 10);
    private static final IntProp RS_POINTS_PER_SECOND_AIR = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.PointsPerSecond.Air", 1);
    private static final IntProp RS_POINTS_PER_SECOND_SEA = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.PointsPerSecond.Sea", 1);
    private static final IntProp RS_POINTS_PER_SECOND_LAVA = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.PointsPerSecond.Lava", 0);
    private static final IntProp RS_POINTS_PER_SECOND_GROUND = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.PointsPerSecond.Ground", 0);
    private static final BooleanProp RS_DESPAWN_VANILLA_OUTSIDE_RADIUS = Property.Boolean(Scope.CONFIG_SPAWNING, "RandomSpawning.DespawnLazyRandomMobs", true);
    // Stored in randomSpawningMaxGenerationTimeMillis; the default is 5.
    private static final IntProp RS_MAX_GENERATION_TIME_MILLIS = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.MaxGenerationTime", 5);
    private static final IntProp RS_MAX_GENERATION_ATTEMPTS = Property.Int(Scope.CONFIG_SPAWNING, "RandomSpawning.MaxGenerationAttempts", 10);
    private static final BooleanProp VANILLA_SPAWNS_DISABLED = Property.Boolean(Scope.CONFIG_SPAWNING, "RandomSpawning.DisableVanillaSpawns", false);
    private static final BooleanProp REPLACE_OBEYS_CAP = Property.Boolean(Scope.CONFIG_SPAWNING, "RandomSpawning.ReplaceObeysCap", false);
    private static final BooleanProp RS_SHARED_COOLDOWN = Property.Boolean(Scope.CONFIG_SPAWNING, "RandomSpawning.SharedCooldown", true);
    private static final BooleanProp REPLACE_IGNORES_VANILLA = Property.Boolean(Scope.CONFIG_SPAWNING, "RandomSpawning.IgnoreVanillaMobs", false);
    private static final BooleanProp REPLACE_IGNORES_UNNATURAL = Property.Boolean(Scope.CONFIG_SPAWNING, "RandomSpawning.IgnoreUnnaturalMobs", false);

    // Items
    private static final BooleanProp ITEMS_ENABLE_FANCY_DROPS = Property.Boolean(Scope.CONFIG_ITEMS, "EnableFancyDropEffectsEverywhere", false);

    // The root node for every Property key of this holder. The constants' keys are written
    // relative to it, which is why code that reads a file directly spells out the "Configuration."
    // prefix.
    private final String propertyNode = "Configuration";
    
    // General
    private Boolean allowMetrics = true;
    private Boolean allowUpdateChecking = true;
    private Boolean useCompatibilityMode = false;
    private Boolean loadExampleConfigs = true;
    private String language = "en-us";
    // Read from General.ShareComponents, which has no Property constant; it falls back to false
    // when the key is absent.
    private boolean cacheComponents = false;

    private Boolean fireAPIDeathEvent = true;
    private Boolean fireAPISkillEvent = true;
    private Boolean fireAPICustomSkillEvent = true;

    // General Developer Options
    @Setter
    private int debugLevel = -1;
    private boolean debugMode = false;
    private boolean debugSpawners = false;

    private Boolean doErrorLogging = true;
    private boolean cancelDamageIfZero = false;
    // Replaced on each settings load by DropMethod.valueOf of the upper-cased config string.
    private DropMethod defaultDropMethod = DropMethod.VANILLA;

    private Boolean announceOpReload = false;

    // Packets
    private double packetMinimumPositionDelta = 0.5 * 1.52587890625e-05;
    // The particle and pathfinding fields hold plain copies of their properties and are refreshed
    // on every settings load.
    private boolean respectClientParticleVisibility = false;
    private int particleVisibilityAll = 100;
    private int particleVisibilityDecreased = 100;
    private int particleVisibilityMinimal = 100;
    private boolean particleTickBatchEnabled = false;
    private int particleBundleSize = 256;
    private boolean asyncPathfindingEnabled = false;
    private int asyncPathfindingThreads = 1;

    // Menus
    private Material menuIconGenerationMaterial = Material.PAPER;
    // Icon model numbers start at 88000000. Both fields are hidden from Lombok, so the counter is
    // read and advanced only through the synchronized getIconGenerationModel.
    @Getter(AccessLevel.NONE)
    private int menuIconGenerationStartingModel = 88000000;
    // Relies on field order. menuIconGenerationStartingModel is declared above, so it already
    // holds 88000000 when this initializer copies it at construction.
    @Getter(AccessLevel.NONE)
    private int menuIconGenerationModel = menuIconGenerationStartingModel;

    // Clock
    private int clockIntervalMain = 1;
    private int clockBarUpdating = 20;
    private int clockIntervalRandomSpawning = 1;
    private int clockIntervalSaving = 300;
    private int clockSpawningInterval = 2;
    private int clockScanningInterval = 10;
    private int clockCleaningInterval = 600;

    // Mobs
    private String killMessagePrefix = "";
    private Boolean mobsDespawnByDefault = false;
    private Boolean preventOtherDropsByDefault = false;
    private Boolean preventVanillaDamageByDefault = false;

    // A concurrent map keyed by the translated stat name. It is cleared and refilled on each
    // settings load, and stays empty unless isVolatile() is true during that load.
    private Map<String, Expression> statScalingEquations = Maps.newConcurrentMap();
    // Cleared and refilled on each settings load. Values are the raw modifier strings from
    // DefaultLevelModifiers.
    private Map<String, String> statDefaultLevelModifiers = Maps.newConcurrentMap();
    private Expression scalingEquationDamage = null;
    private Expression scalingEquationHealth = null;
    private Expression scalingEquationScale = null;

    // The drop defaults are set on every settings load. Until the first load, the primitives hold
    // false or 0 and the object fields hold null.
    private boolean mobDropsPerPlayer;
    private boolean mobDropsDoLoopslosion;
    private boolean mobDropsAreClientside;
    private boolean mobDropsDoNameHologram;
    private boolean mobDropsDoItemGlow;
    private boolean mobDropsDoItemBeam;
    private boolean mobDropsDoItemVFX;
    // Read by the queued after-load task when it runs, not when it is queued. A second settings
    // load before the task runs changes what gets registered.
    private Material mobDropsItemVFXMaterial;
    private int mobDropsItemVFXModel;
    private String mobDropsItemVFXGeneration;

    // Filled from MobDrops.DefaultDeathHologram on each settings load.
    private List<String> mobDrosDefaultDeathHologram;

    private Integer hologramLeaderboardTimeout;
    private List<String> mobDropsDefaultChatMessage;

    // Always stored as a fraction, for example 0.01 for "1%". Bare numbers above 1 are divided by
    // 100, but 1 itself stays 1.0.
    private double mobDropsPerPlayerRequiredDamagePercent;

    // Mob Eggs
    private AbstractItemStack defaultMobEggItem;
    // The egg fields stay null until the queued after-load task runs, so anything reading them
    // before that sees null.
    private PlaceholderString defaultMobEggDisplay;
    private PlaceholderString defaultMobEggModel;
    private List<PlaceholderString> defaultMobEggLore;

    // Mob Displays
    private float globalMountedHologramOffset = 0;
    // The display fields are assigned only when the server is v1_19_4 or newer. On older servers
    // they keep null or 0.
    private Color hologramCastingBarBackgroundColor;
    private Display.Billboard hologramCastingBarBillboarding;
    private float hologramCastingBarOffset;
    private Color hologramCastingInfoBackgroundColor;
    private Display.Billboard hologramCastingInfoBillboarding;
    private float hologramCastingInfoOffset;
    private Color hologramHealthBarBackgroundColor;
    private Display.Billboard hologramHealthBarBillboarding;
    private float hologramHealthBarOffset;
    private int hologramHealthBarLength;
    // Stays null if the first configured scale is malformed. On later loads a malformed value
    // leaves the earlier vector in place.
    private AbstractVector hologramHealthBarScale;
    private Color hologramNameplateBackgroundColor;
    private Display.Billboard hologramNameplateBillboarding;
    private float hologramNameplateOffset;
    private String hologramNameplateScale;
    private Color hologramSpeechBackgroundColor;
    private Display.Billboard hologramSpeechBillboarding;
    private float hologramSpeechOffset;
    private String hologramSpeechLinePrefix;

    // Skills
    @Getter
    private static boolean EnableTimerSkills = true;
    private Boolean skillsIgnoreArmorStandsByDefault = true;

    // Skills Default Targets
    @Getter
    public static boolean targetSelf = false;
    // Like targetSelf above it and the flags below, this default entity filter is public static,
    // so it is shared without an instance. Each settings load overwrites all sixteen flags from
    // the skills config.
    @Getter
    public static boolean targetPlayers = true;
    @Getter
    public static boolean targetArmorStands = false;
    @Getter
    public static boolean targetMarkers = false;
    @Getter
    public static boolean targetCreativeMode = true;
    @Getter
    public static boolean targetSpectatorMode = true;
    @Getter
    public static boolean targetCitizensNPCs = false;
    @Getter
    public static boolean targetAnimals = true;
    @Getter
    public static boolean targetCreatures = true;
    @Getter
    public static boolean targetMonsters = true;
    @Getter
    public static boolean targetWaterMobs = true;
    @Getter
    public static boolean targetFlyingMobs = true;
    @Getter
    public static boolean targetSameFaction = true;
    @Getter
    public static boolean targetOwner = true;
    @Getter
    public static boolean targetNonMythic = true;
    @Getter
    public static boolean targetVillagers = true;

    // Spawners
    public static int SpawnerRange = 40;

    private boolean spawnersDisableSaving = false;
    // After loadConfigSettings, this is CLUSTER whenever generation was enabled with NONE
    // configured.
    private GeneratorType randomSpawningGeneratorType;
    // Forced to true when a generator other than NONE is configured, even if GenerateSpawnPoints
    // is false.
    private boolean randomSpawningGenerationEnabled = false;
    private int randomSpawningPlayerRadiusMax = 64;
    private int randomSpawningPlayerRadiusMin = 16;
    private int randomSpawningPlayerRadiusY = 16;
    private double randomSpawningGroupDistance = 24.0;
    private double randomSpawningLimitMultiplier = 1.2;
    private double randomSpawningGroupMultiplier = 0.1;
    // The default of -1 matches the RS_LIMIT and RS_LOCAL_LIMIT property defaults.
    private int randomSpawningLimit = -1;
    private int randomSpawningLocalLimit = -1;
    private boolean randomSpawningIgnoresVanilla = false;
    private boolean randomSpawningIgnoresUnnatural = false;
    private boolean randomSpawningReplaceObeysCap = false;
    private boolean randomSpawningSharedCooldown = true;
    private double randomSpawningTargetPercent = 0.5;
    private int randomSpawningPointsPerSecond = 10;
    private int randomSpawningPointsPerSecondAir = 0;
    private int randomSpawningPointsPerSecondSea = 1;
    private int randomSpawningPointsPerSecondLava = 0;
    private int randomSpawningPointsPerSecondGround = 0;
    private int randomSpawningMaxGenerationTimeMillis = 5;
    private int randomSpawningMaxGenerationAttempts = 10;
    private boolean randomSpawningDespawnVanillaOutsideRadius = false;
    private boolean vanillaSpawnsDisabled = false;

    // Items
    public static boolean updateItems = true;
    // Static, with its own @Getter, so a static getter is generated. It is overwritten from
    // DefaultItemOptions.Material on each settings load.
    @Getter
    public static String itemDefaultMaterial = "STONE";
    // A public instance field; the class-level @Getter already covers it. It is set from
    // EnableFancyDropEffectsEverywhere on each settings load.
    @Getter
    public boolean fancyDropsEnabledEverywhere = false;

    // Compatibility
    public static boolean compatHeroesXPEnable = false;
    
    // The initializers say true, but the property defaults are false. After the first settings
    // load, the config or property default replaces these values.
    public static boolean compatHeroesShowXPMessage = true;
    public static String compatHeroesXPMessageFormat = "";
    
    public static boolean compatSkillAPIShowXPMessage = true;
    public static String compatSkillAPIXPMessageFormat = "";
    
    public static boolean compatVaultShowMoneyMessage = true;
    public static String compatVaultMoneyMessageFormat = "";
    
    public static boolean compatMcMMOShowXPMessage = true;
    public static String compatMcMMOXPMessageFormat = "";

    // Created once in the constructor. Each settings load sets its language and loads the language
    // file again.
    @Getter(AccessLevel.NONE)
    private final MythicLang languageManager;

    // A two-level cache. The outer key is the placeholder interface class, and the inner key is
    // the source text (with the unit name appended for angles). unload clears it, so placeholders
    // created before a reload are not reused after it.
    @Getter(AccessLevel.NONE)
    private final Map<Class<? extends IPlaceholder>, Map<String, IPlaceholder>> placeholderStringCache = new ConcurrentHashMap<>();

    // Materials that are transparent, non-solid or non-occluding
    private static HashSet<Material> transparentBlocks = new HashSet<>();

    static {
        // Runs once when the class is loaded and checks every Material. A material is kept if any
        // of the three tests holds: air goes in because it is not solid, while stone, which is
        // solid and occluding and not transparent, is left out.
        for (Material material : Material.values()) {
            if (material.isTransparent() || !material.isSolid() || !material.isOccluding()) {
                transparentBlocks.add(material);
            }
        }
    }

    // Only creates the language manager. No file is read or written until firstLoad or load runs.
    public ConfigExecutor(MythicBukkit plugin) {
        super(plugin, false);
        this.languageManager = new MythicLang(plugin);
    }

    // The startup path. It prepares files and reads settings but loads no packs or managers.
    // debugLevel is read from General.DebugLevel only here; load() and loadConfigSettings never
    // refresh it.
    public void firstLoad() {
        // Called for its side effect of creating the config folder; the returned File is
        // discarded.
        getConfigFolder();
        this.generateConfigFiles();

        this.debugLevel = DEBUG_LEVEL.get(this);
        this.loadConfigSettings();
    }

    @Override
    public void load(MythicBukkit plugin) {
        // The clock stays paused for the whole reload. The finally block resumes it even if a step
        // throws, but the exception still propagates, so the second pass and the summary logs
        // below are skipped.
        plugin.getClock().setReloadingPause(true);

        try {
            getConfigFolder();
            this.generateConfigFiles();

            // Runs after generateConfigFiles, so any file written or merged there exists on disk
            // before the plugin reloads its configuration and loadConfigSettings reads it.
            plugin.reloadConfiguration();
            this.loadConfigSettings();
            // From here on the managers load in a fixed sequence: packs, placeholders, pins and
            // stats first, then items and skills, then mobs, and only after mobs the drop tables,
            // random spawns, spawners and menus.
            plugin.getPackManager().loadPacks();
            plugin.getPlaceholderManager().load(plugin);
            plugin.getPinManager().load(plugin);
            plugin.getStatManager().load(plugin);

            plugin.getItemManager().load(plugin);
            plugin.getSkillManager().loadSkills();

            plugin.getMobManager().loadMobs();

            // Managers that load after everything
            plugin.getDropManager().loadDropTables();
            plugin.getRandomSpawningManager().loadRandomSpawns();
            plugin.getSpawnerManager().load(plugin);
            plugin.getMenuManager().load(plugin);
            // Modules that read pack files of their own (camera paths) load them again now.
            plugin.getServer().getPluginManager().callEvent(new MythicReloadEvent(plugin));
        } finally {
            plugin.getClock().setReloadingPause(false);
        }

        // Second passes - loaded after everything else is done.
        long startMillis = System.currentTimeMillis();
        // Second passes run after the clock has resumed, outside the try block. The elapsed time
        // is measured around this call only.
        plugin.getClock().runSecondPass();

        long endMillis = System.currentTimeMillis();

        MythicLogger.log("Second passes loaded after " + (endMillis - startMillis) + "ms!");

        // The counts are read back from each manager after the reload, so they show what was
        // actually loaded.
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getMobManager().getMobTypes().size() + " mobs.");
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getMobManager().getVanillaTypes().size() + " vanilla mob overrides.");
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getMobManager().getMobStacks().size() + " mob stacks.");
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getSkillManager().getSkills().size() + " skills.");
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getRandomSpawningManager().getNumberOfSpawners() + " random spawns.");
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getItemManager().getItems().size() + " mythic items.");
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getDropManager().getDropTables().size() + " drop tables.");
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Loaded " + plugin.getSpawnerManager().getSpawners().size() + " mob spawners.");
    }

    /**
     * The configuration step of the reload command: unload, then load again.
     */
    public void reloadForCommand() {
        // unload saves all data before tearing managers down, and then load resumes the clock that
        // unload paused.
        this.unload();
        this.load(plugin);
    }

    // Catches Exception and Error, so a failing save logs and prints the stack instead of aborting
    // unload, which calls this first. One try block covers every step, so a failure skips the
    // steps after it.
    public void save() {
        MythicLogger.log("Saving plugin data...");
        try {
            getPlugin().getMobManager().saveCachedActiveMobs();
            getPlugin().getPlayerManager().saveAll();
            getPlugin().getWorldManager().saveAll();
            getPlugin().getVariableManager().save();
            MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + "Saving Finished");
        } catch (Exception | Error ex) {
            MythicLogger.log("" + ConsoleColor.RED + ConsoleColor.ERROR_MARK + ConsoleColor.WHITE + "An error occurred while saving data");
            ex.printStackTrace();
        }
    }

    // Does the same saves as save(), then also saves spawners and purges expired cooldowns. It
    // logs only on failure, and a failing step skips the ones after it.
    public void doClockSave() {
        try {
            getPlugin().getMobManager().saveCachedActiveMobs();
            getPlugin().getPlayerManager().saveAll();
            getPlugin().getWorldManager().saveAll();
            getPlugin().getVariableManager().save();
            getPlugin().getSpawnerManager().saveSpawners();
            getPlugin().getSkillManager().purgeExpiredCooldowns();
        } catch (Exception | Error ex) {
            MythicLogger.log("" + ConsoleColor.RED + ConsoleColor.ERROR_MARK + ConsoleColor.WHITE + "An error occurred while saving data");
            ex.printStackTrace();
        }
    }

    @Override
    public void unload() {
        // Pauses the clock without resuming it. In reloadForCommand, the load that follows resumes
        // it in its finally block.
        plugin.getClock().setReloadingPause(true);

        // Save any data
        this.save();

        // Clearing the cache makes placeholders be built again after the reload instead of reusing
        // instances from before it.
        this.placeholderStringCache.clear();
        // Drop
        plugin.getDropManager().unload();

        // Items Managers
        plugin.getItemManager().unload();
        plugin.getPinManager().unload();

        // Stat Manager
        plugin.getStatManager().unload();

        // Spawning
        plugin.getSpawnerManager().unload();

        // Others
        plugin.getPlaceholderManager().unload();

        // Totems
        plugin.getMobManager().getTotemManager().unload();
    }

    @Override
    public File getConfigFolder() {
        // mkdir creates only the last level, and its result is ignored. If the data folder itself
        // is missing, the folder is not created and the File is returned anyway.
        File configFolder = new File(this.getPlugin().getDataFolder(), "config");
        if (!configFolder.exists()) {
            configFolder.mkdir();
        }

        return configFolder;
    }

    /**
     * Generate the config files if they are missing
     */
    private void generateConfigFiles() {
        // Writes missing config files and example packs, and runs legacy conversion. Both
        // firstLoad and load call it before settings are read.
        File mythicFolder = this.getPlugin().getDataFolder();
        File mythicConfigFolder = this.getConfigFolder();
        File mythicLanguageFolder = new File(mythicConfigFolder, "language");
        File mythicMenusFolder = new File(mythicConfigFolder, "menus");
        File packFolder = new File(mythicFolder, "packs");
        File internalFolder = new File(packFolder, ".internal");

        if (!mythicLanguageFolder.exists()) mythicLanguageFolder.mkdir();
        if (!mythicMenusFolder.exists()) mythicMenusFolder.mkdir();

        // General config
        File configGeneralFile = new File(mythicConfigFolder, "config-general.yml");
        // A file is rewritten from the bundled resource when it is missing or zero bytes long.
        // Either way, ConfigMerger.mergeDefaults then runs on it with the bundled resource name.
        // The same pattern repeats for the mobs, items, skills and spawning files.
        if (!configGeneralFile.exists() || configGeneralFile.length() == 0) {
            this.getPlugin().saveResource("config-general.yml", configGeneralFile, true);
        }
        ConfigMerger.mergeDefaults(this.getPlugin(), "config-general.yml", configGeneralFile);

        // Mobs Config
        File configMobsFile = new File(mythicConfigFolder, "config-mobs.yml");
        if (!configMobsFile.exists() || configMobsFile.length() == 0) {
            this.getPlugin().saveResource("config-mobs.yml", configMobsFile, true);
        }
        ConfigMerger.mergeDefaults(this.getPlugin(), "config-mobs.yml", configMobsFile);

        // Items Config
        File configItemsFile = new File(mythicConfigFolder, "config-items.yml");
        if (!configItemsFile.exists() || configItemsFile.length() == 0) {
            this.getPlugin().saveResource("config-items.yml", configItemsFile, true);
        }
        ConfigMerger.mergeDefaults(this.getPlugin(), "config-items.yml", configItemsFile);

        // Skills Config
        File configSkillsFile = new File(mythicConfigFolder, "config-skills.yml");
        if (!configSkillsFile.exists() || configSkillsFile.length() == 0) {
            this.getPlugin().saveResource("config-skills.yml", configSkillsFile, true);
        }
        ConfigMerger.mergeDefaults(this.getPlugin(), "config-skills.yml", configSkillsFile);

        File configSpawningFile = new File(mythicConfigFolder, "config-spawning.yml");
        if (!configSpawningFile.exists() || configSpawningFile.length() == 0) {
            this.getPlugin().saveResource("config-spawning.yml", configSpawningFile, true);
        }
        ConfigMerger.mergeDefaults(this.getPlugin(), "config-spawning.yml", configSpawningFile);

        // Lives in the data folder, not the config folder. It is written only when missing, so an
        // empty stats.yml is left alone, unlike the config files above.
        File statsFile = new File(this.getPlugin().getDataFolder(), "stats.yml");

        if (!statsFile.exists()) {
            this.getPlugin().saveResource("stats.yml", false);
        }

        // Convert old values into new ones if needed
        File oldConfigFile = new File(mythicFolder, "config.yml");
        // Runs only for a non-empty config.yml. Conversion renames it to config.yml.old, so later
        // starts skip this branch unless that rename failed.
        if (oldConfigFile.exists() && oldConfigFile.length() > 0) {
            this.plugin.reloadConfiguration();
            this.convertLegacyConfigValues();
        }

        // Bundled files under config/internal are copied into packs/.internal only when a plugin
        // registered under that name is present, and files that already exist are kept.
        if (Bukkit.getPluginManager().getPlugin("MythicCrucible") != null) {
            copyResourcesIfMissing("config/internal", internalFolder, "plugin assets");
        }

        // Reads the flag from the freshly merged file instead of the loadExampleConfigs field,
        // because on firstLoad this runs before loadConfigSettings has set that field.
        if (!this.shouldLoadExampleConfigs(configGeneralFile)) return;

        // Generate default base mobs/skills/items
        this.generateDefaultPackFiles(mythicFolder);
    }

    // Loads the file from disk on each call; a missing key counts as true.
    private boolean shouldLoadExampleConfigs(File configGeneralFile) {
        return YamlConfiguration.loadConfiguration(configGeneralFile)
                .getBoolean("Configuration.General.LoadExampleConfigs", true);
    }

    /**
     * Generate the default pack files if they aren't already present.
     */
    private void generateDefaultPackFiles(File mythicFolder) {
        // Each call writes one bundled example only if that file is absent. A deleted example is
        // written again on the next generation while LoadExampleConfigs is on, and an edited one
        // is kept.
        this.saveDefaultPackFile(mythicFolder, "Mobs", "VanillaMobs.yml");
        this.saveDefaultPackFile(mythicFolder, "Mobs", "ExampleMobs.yml");
        this.saveDefaultPackFile(mythicFolder, "Items", "ExampleItems.yml");
        this.saveDefaultPackFile(mythicFolder, "Skills", "ExampleSkills.yml");
        this.saveDefaultPackFile(mythicFolder, "DropTables", "ExampleDropTables.yml");
        this.saveDefaultPackFile(mythicFolder, "RandomSpawns", "ExampleRandomSpawns.yml");
        this.saveDefaultPackFile(mythicFolder, "Dialogs", "ExampleDialogs.yml");
    }

    /**
     * Save a default pack file if it is not already present.
     */
    private void saveDefaultPackFile(File mythicFolder, String folderName, String resourceName) {
        File folder = this.getDefaultPackFolder(mythicFolder, folderName);

        // A folder that cannot be created is logged, and only this file is skipped; the other
        // example files are still tried.
        if (!folder.exists() && !folder.mkdirs()) {
            MythicLogger.error("Could not create default pack folder " + folder.getAbsolutePath());
            return;
        }

        File file = new File(folder, resourceName);
        if (file.exists()) return;

        // Catches Throwable so that a resource failing to save does not stop the remaining example
        // files.
        try {
            this.getPlugin().saveResource(resourceName, file, true);
        } catch (Throwable ex) {
            MythicLogger.error("Could not load default pack file " + resourceName + ".");
            ex.printStackTrace();
        }
    }

    /**
     * Find the folder to use for a default pack category.
     */
    private File getDefaultPackFolder(File mythicFolder, String folderName) {
        // Prefers the lower-case name, for example "mobs" over "Mobs". If neither exists, the
        // lower-case folder is returned and then created by saveDefaultPackFile.
        File lowerCaseFolder = new File(mythicFolder, folderName.toLowerCase(Locale.ROOT));
        if (lowerCaseFolder.exists()) return lowerCaseFolder;

        File originalCaseFolder = new File(mythicFolder, folderName);
        if (originalCaseFolder.exists()) return originalCaseFolder;

        return lowerCaseFolder;
    }

    /**
     * Copy bundled resources only when they are missing.
     */
    private void copyResourcesIfMissing(String sourceFolder, File targetFolder, String label) {
        // Normalizes the prefix so "config/internal" becomes "config/internal/", and the
        // startsWith and substring steps below cut cleanly.
        String prefix = sourceFolder.endsWith("/") ? sourceFolder : sourceFolder + "/";

        // Lists the plugin's own jar entries. Try-with-resources closes the JarFile even when
        // copying throws.
        try (JarFile jarFile = new JarFile(this.getPlugin().getJarFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Skips entries outside the prefix, the prefix directory itself (same length), and
                // every directory entry, which ends in '/'.
                if (!name.startsWith(prefix) || name.length() == prefix.length() || name.endsWith("/")) {
                    continue;
                }

                // Keeps the path below the prefix, so "config/internal/a/b.yml" lands at
                // targetFolder/a/b.yml, with parent folders created first.
                String relativePath = name.substring(prefix.length());
                File targetFile = new File(targetFolder, relativePath);
                if (targetFile.exists()) continue;

                File parent = targetFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                // The resource is opened by its full jar entry name, and a null stream is skipped.
                // Any IOException ends the whole scan and is logged once with the label.
                try (InputStream input = this.getPlugin().getResource(name)) {
                    if (input == null) continue;
                    Files.copy(input, targetFile.toPath());
                }
            }
        } catch (IOException ex) {
            MythicLogger.error("Could not load " + label + ".");
            ex.printStackTrace();
        }
    }

    /**
     * Load all the config settings/nodes/etc.
     */
    public void loadConfigSettings() {
        // Reads every setting into fields. firstLoad calls it directly, and load calls it after
        // reloadConfiguration. Egg items and the generated drop item are finished later in clock
        // after-load tasks.
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "** Loading Settings...");

        File mythicConfigFolder = this.getConfigFolder();
        File configMobsFile = new File(mythicConfigFolder, "config-mobs.yml");

        // General Settings
        MythicConfig generalConfig = Scope.CONFIG_GENERAL.getConfig().getNestedConfig("Configuration");

        // Read straight from the nested "Configuration" section with true as fallback, not through
        // GENERAL_ALLOW_METRICS.
        this.allowMetrics = generalConfig.getBoolean("General.AllowMetrics", true);
        this.allowUpdateChecking = GENERAL_CHECK_UPDATES.get(this);
        this.useCompatibilityMode = GENERAL_COMPATIB_MODE.get(this);
        this.doErrorLogging = GENERAL_ERROR_LOGGING.get(this);
        this.loadExampleConfigs = GENERAL_LOAD_EXAMPLES.get(this);

        // The language is applied and its file loaded right away, on every settings load, before
        // any other setting is read.
        this.language = GENERAL_LANGUAGE.getset(this);
        languageManager.setLanguage(this.language);
        // We'll load it now.
        languageManager.loadLanguageFile();

        Integer threadLimit = THREAD_POOL.getset(this);
        Boolean useVirtualThreads = USE_VIRTUAL_THREADS.getset(this);

        // A positive limit such as 8 sets a fixed thread limit and skips the virtual-thread check.
        // A value of 0 or -1 together with UseVirtualThreads switches to virtual threads, and
        // otherwise the executor is left as it was.
        if (threadLimit > 0) {
            ((LumineAsyncExecutor) LumineExecutors.asyncLumine()).setThreadLimit(threadLimit);
        } else if (useVirtualThreads) {
            ((LumineAsyncExecutor) LumineExecutors.asyncLumine()).useVirtualThreads();
        }

        // This key has no Property constant, so it is read directly with false as fallback.
        this.cacheComponents = generalConfig.getBoolean("General.ShareComponents", false);

        this.announceOpReload = ANNOUNCE_OP_RELOAD.get(this);

        // Clock
        this.clockIntervalMain = CLOCK_SPEED.get(this);
        this.clockIntervalRandomSpawning = CLOCK_RANDOM_SPAWNING.get(this);
        this.clockIntervalSaving = CLOCK_SAVING.get(this);
        this.clockBarUpdating = CLOCK_BARS.get(this);
        this.clockCleaningInterval = CLOCK_CLEANUP.get(this);
        this.clockSpawningInterval = CLOCK_SPAWNS.get(this);
        this.clockScanningInterval = CLOCK_SCANNER.get(this);

        // Compatibility
        compatHeroesXPEnable = COMPAT_HEROES_XP_ENABLE.get(this);
        // Compatibility settings go into public static fields, so every reader shares them and
        // they are replaced on each settings load.
        compatHeroesShowXPMessage = COMPAT_HEROES_SHOW_XP_MESSAGE.get(this);
        compatHeroesXPMessageFormat = COMPAT_HEROES_XP_MESSAGE_FORMAT.get(this);
        compatMcMMOShowXPMessage = COMPAT_MCMMO_SHOW_XP_MESSAGE.get(this);
        compatMcMMOXPMessageFormat = COMPAT_MCMMO_XP_MESSAGE_FORMAT.get(this);
        compatSkillAPIShowXPMessage = COMPAT_SKILLAPI_SHOW_XP_MESSAGE.get(this);
        compatSkillAPIXPMessageFormat = COMPAT_SKILLAPI_XP_MESSAGE_FORMAT.get(this);
        compatVaultShowMoneyMessage = COMPAT_VAULT_SHOW_MONEY_MESSAGE.get(this);
        compatVaultMoneyMessageFormat = COMPAT_VAULT_MONEY_MESSAGE_FORMAT.get(this);

        // Convert any legacy variables in the message formats.
        compatHeroesXPMessageFormat = SkillString.convertLegacyVariables(compatHeroesXPMessageFormat);
        // The stored static formats hold the converted text, not the raw config text. Empty
        // strings are passed through the conversion too.
        compatMcMMOXPMessageFormat = SkillString.convertLegacyVariables(compatMcMMOXPMessageFormat);
        compatSkillAPIXPMessageFormat = SkillString.convertLegacyVariables(compatSkillAPIXPMessageFormat);
        compatVaultMoneyMessageFormat = SkillString.convertLegacyVariables(compatVaultMoneyMessageFormat);

        // Packets
        this.packetMinimumPositionDelta = Math.pow(PACKET_MIN_POS_DELTA.get(this), 2);
        // The particle and pathfinding values are copied unchanged; none is clamped or validated
        // here.
        this.respectClientParticleVisibility = PARTICLES_RESPECT_CLIENT_VISIBILITY.get(this);
        this.particleVisibilityAll = PARTICLES_VISIBILITY_ALL.get(this);
        this.particleVisibilityDecreased = PARTICLES_VISIBILITY_DECREASED.get(this);
        this.particleVisibilityMinimal = PARTICLES_VISIBILITY_MINIMAL.get(this);
        this.particleTickBatchEnabled = PARTICLES_TICK_BATCH.get(this);
        this.particleBundleSize = PARTICLES_BUNDLE_SIZE.get(this);
        this.asyncPathfindingEnabled = ASYNC_PATHFINDING.get(this);
        this.asyncPathfindingThreads = ASYNC_PATHFINDING_THREADS.get(this);

        // Mobs
        this.cancelDamageIfZero = CANCEL_DAMAGE_IF_0.get(this);

        this.mobsDespawnByDefault = MOBS_DESPAWN_BY_DEFAULT.get(this);
        this.preventOtherDropsByDefault = PREVENT_OTHER_DROPS_BY_DEFAULT.get(this);
        this.preventVanillaDamageByDefault = PREVENT_VANILLA_DAMAGE_BY_DEFAULT.get(this);

        // Mob Drops
        this.killMessagePrefix = MOBS_KILL_MESSAGE_PREFIX.get(this);
        // An empty or missing prefix ends up as null, not as an empty string. Any other value has
        // its special characters parsed once here, so readers get the parsed text.
        this.killMessagePrefix = (this.killMessagePrefix != null && !this.killMessagePrefix.isEmpty()) ? SkillString.parseMessageSpecialChars(this.killMessagePrefix) : null;
        // The config text is upper-cased first, so "vanilla" becomes VANILLA. An unknown name
        // makes valueOf throw IllegalArgumentException, which ends loadConfigSettings before the
        // remaining settings and propagates out of load.
        this.defaultDropMethod = DropMethod.valueOf(DROPS_DEFAULT_DROPMETHOD.getset(this).toUpperCase());

        this.mobDropsDoLoopslosion = DROPS_DEFAULT_LOOTSPLOSION.getset(this);
        this.mobDropsDoNameHologram = DROPS_DEFAULT_NAME_HOLOGRAM.getset(this);
        this.mobDropsDoItemGlow = DROPS_DEFAULT_ITEM_GLOW.getset(this);
        this.mobDropsDoItemBeam = DROPS_DEFAULT_ITEM_BEAM.getset(this);
        this.mobDropsDoItemVFX = DROPS_DEFAULT_ITEM_VFX.getset(this);
        this.mobDropsItemVFXMaterial = DROPS_DEFAULT_ITEM_VFX_MATERIAL.getset(this);
        this.mobDropsItemVFXModel = DROPS_DEFAULT_ITEM_VFX_MODEL.getset(this);
        this.mobDropsItemVFXGeneration = DROPS_DEFAULT_ITEM_VFX_GENERATION.getset(this);

        // Ensure CrucibleSupport is loaded, then add our default item.
        getPlugin().getClock().queueAfterLoad(() -> {
            // This lambda reads the fields when the clock runs it after loading. It returns
            // without doing anything when no generation is set or the compatibility hook is
            // absent.
            if (this.mobDropsItemVFXGeneration == null || this.mobDropsItemVFXGeneration.isEmpty()) return;
            if (!this.getPlugin().getCompatibility().getCrucible().isPresent()) return;

            CrucibleSupport crucible = this.getPlugin().getCompatibility().getCrucible().get();
            // Registers the configured material and model with the base pack under the named
            // generation.
            crucible.addItemToGeneration(this.getPlugin().getPackManager().getBasePack(), this.mobDropsItemVFXMaterial, this.mobDropsItemVFXModel, this.mobDropsItemVFXGeneration);
        });

        this.mobDropsPerPlayer = DROPS_DEFAULT_PERPLAYER.getset(this);
        this.mobDropsAreClientside = DROPS_DEFAULT_CLIENTSIDE.getset(this);

        // The raw string is kept in a local with the same name as the field; only the field
        // receives the parsed fraction.
        String mobDropsPerPlayerRequiredDamagePercent = DROPS_PER_PLAYER_PERCENT.getset(this);
        // "1%" becomes 1 / 100 = 0.01. Any non-numeric text left after removing '%' makes
        // parseDouble throw NumberFormatException.
        if (mobDropsPerPlayerRequiredDamagePercent.endsWith("%")) {
            String number = mobDropsPerPlayerRequiredDamagePercent.replace("%", "");
            this.mobDropsPerPlayerRequiredDamagePercent = Double.parseDouble(number) / 100D;
        } else {
            // A bare "0.5" stays 0.5, and "5" becomes 0.05. Exactly "1" is not divided, so it
            // means 1.0 (every damage share), while "1%" means 0.01.
            this.mobDropsPerPlayerRequiredDamagePercent = Double.parseDouble(mobDropsPerPlayerRequiredDamagePercent);
            if (this.mobDropsPerPlayerRequiredDamagePercent > 1) { // For when we load a number instead of a percentage
                this.mobDropsPerPlayerRequiredDamagePercent = this.mobDropsPerPlayerRequiredDamagePercent / 100D;
            }
        }

        this.mobDrosDefaultDeathHologram = DROPS_DEFAULT_DEATH_HOLOGRAM.getset(this);
        this.hologramLeaderboardTimeout = DROPS_DEFAULT_LEADERBOARD_TIMEOUT.getset(this);
        this.mobDropsDefaultChatMessage = DROPS_DEFAULT_CHAT_MESSAGE.getset(this);

        // Mob Eggs
        Material eggMaterial = EGG_DEFAULT_ITEM_MATERIAL.getset(this);
        // The egg values are read into locals before the task is queued, so the task uses this
        // load's values, whatever the config holds when it runs.
        String eggModel = EGG_DEFAULT_ITEM_MODEL.getset(this);
        String eggDisplay = EGG_DEFAULT_ITEM_DISPLAY.getset(this);
        List<String> eggLore = EGG_DEFAULT_ITEM_LORE.getset(this);

        // Runs after loading. It builds the egg display, model and item, and replaces the lore
        // list with a new one each time.
        getPlugin().getClock().queueAfterLoad(() -> {
            this.defaultMobEggDisplay = PlaceholderString.of(eggDisplay);
            this.defaultMobEggModel = PlaceholderString.of(eggModel);
            this.defaultMobEggItem = BukkitAdapter.adapt(eggMaterial);

            // A numeric model such as "12345" becomes the item's model data, and the model
            // placeholder is cleared. Non-numeric text is kept as a placeholder only from v1_21_3
            // on; on older servers it is cleared as well.
            OptionalInt maybeNumber = Numbers.parseInteger(eggModel);
            if (maybeNumber.isPresent()) {
                this.defaultMobEggItem.modelData(maybeNumber.getAsInt());
                this.defaultMobEggModel = null;
            } else if (ServerVersion.isBefore(MinecraftVersions.v1_21_3)) {
                this.defaultMobEggModel = null; // Unset
            }

            this.defaultMobEggLore = Lists.newArrayList();
            for (String line : eggLore) {
                this.defaultMobEggLore.add(PlaceholderString.of(line));
            }
        });

        // Mob Displays
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_19_4)) {
            // Offsets are narrowed from double to float. Colors are converted from Chroma with
            // toBukkitColor.
            this.globalMountedHologramOffset = HOLOGRAM_GLOBAL_OFFSET.get(this).floatValue();
            this.hologramCastingBarBackgroundColor = HOLOGRAM_CASTBAR_CAST_BACKGROUND.get(this).toBukkitColor();
            // Each billboard parse has its own try block, so one invalid option is logged without
            // stopping the others. A failed field keeps its previous value, which is null on the
            // first load.
            try {
                this.hologramCastingBarBillboarding = Display.Billboard.valueOf(HOLOGRAM_CASTBAR_CAST_BILLBOARDING.get(this).toUpperCase());
            } catch (Throwable ex) {
                MythicLogger.errorGenericConfig("Invalid Billboarding Option for Holograms.CastBar.CastBillboard");
            }

            this.hologramCastingBarOffset = HOLOGRAM_CASTBAR_CAST_OFFSET.get(this).floatValue();

            this.hologramCastingInfoBackgroundColor = HOLOGRAM_CASTBAR_INFO_BACKGROUND.get(this).toBukkitColor();

            try {
                this.hologramCastingInfoBillboarding = Display.Billboard.valueOf(HOLOGRAM_CASTBAR_INFO_BILLBOARDING.get(this).toUpperCase());
            } catch (Throwable ex) {
                MythicLogger.errorGenericConfig("Invalid Billboarding Option for Holograms.CastBar.InfoBillboard");
            }

            this.hologramCastingInfoOffset = HOLOGRAM_CASTBAR_INFO_OFFSET.get(this).floatValue();
            this.hologramHealthBarBackgroundColor = HOLOGRAM_HEALTHBAR_BACKGROUND.get(this).toBukkitColor();

            try {
                this.hologramHealthBarBillboarding = Display.Billboard.valueOf(HOLOGRAM_HEALTHBAR_BILLBOARDING.get(this).toUpperCase());
            } catch (Throwable ex) {
                MythicLogger.errorGenericConfig("Invalid Billboarding Option for Holograms.HealthBar.Billboard");
            }

            this.hologramHealthBarOffset = HOLOGRAM_HEALTHBAR_OFFSET.get(this).floatValue();
            this.hologramHealthBarLength = HOLOGRAM_HEALTHBAR_LENGTH.get(this);

            String hologramHealthBarScale = HOLOGRAM_HEALTHBAR_SCALE.get(this);

            // "0.4,0.4,0.4" gives the vector (0.4, 0.4, 0.4), and "2" gives (2, 2, 2). "1,2" is
            // logged as having 2 values. On any error the field keeps its previous vector.
            if (hologramHealthBarScale.contains(",")) {
                String[] parts = hologramHealthBarScale.split(",");
                // Parts are not trimmed, but Double.parseDouble ignores leading and trailing
                // whitespace, so "0.4, 0.4, 0.4" also parses.
                if (parts.length == 3) {
                    try {
                        double x = Double.parseDouble(parts[0]);
                        double y = Double.parseDouble(parts[1]);
                        double z = Double.parseDouble(parts[2]);
                        this.hologramHealthBarScale = new AbstractVector(x, y, z);
                    } catch (NumberFormatException ex) {
                        MythicLogger.errorGenericConfig("Invalid Scale Option for Holograms.HealthBar.Scale, expected format: x,y,z");
                    }
                } else {
                    MythicLogger.errorGenericConfig("Invalid Scale Option for Holograms.HealthBar.Scale, expected 3 values but found: " + parts.length);
                }
            } else {
                try {
                    Double val = Double.valueOf(hologramHealthBarScale);
                    this.hologramHealthBarScale = new AbstractVector(val, val, val);
                } catch (Throwable ex) {
                    MythicLogger.errorGenericConfig("Invalid Scale Option for Holograms.HealthBar.Scale");
                }
            }

            this.hologramNameplateBackgroundColor = HOLOGRAM_NAMEPLATE_BACKGROUND.get(this).toBukkitColor();

            try {
                this.hologramNameplateBillboarding = Display.Billboard.valueOf(HOLOGRAM_NAMEPLATE_BILLBOARDING.get(this).toUpperCase());
            } catch (Throwable ex) {
                MythicLogger.errorGenericConfig("Invalid Billboarding Option for Holograms.Nameplate.Billboard");
            }

            this.hologramNameplateOffset = HOLOGRAM_NAMEPLATE_OFFSET.get(this).floatValue();
            // Stored as raw text without the comma and number checks used for the health bar
            // scale.
            this.hologramNameplateScale = HOLOGRAM_NAMEPLATE_SCALE.get(this);
            this.hologramSpeechBackgroundColor = HOLOGRAM_SPEECH_BACKGROUND.get(this).toBukkitColor();

            try {
                this.hologramSpeechBillboarding = Display.Billboard.valueOf(HOLOGRAM_SPEECH_BILLBOARDING.get(this).toUpperCase());
            } catch (Throwable ex) {
                MythicLogger.errorGenericConfig("Invalid Billboarding Option for Holograms.Speech.Billboard");
            }

            this.hologramSpeechOffset = HOLOGRAM_SPEECH_OFFSET.get(this).floatValue();
            this.hologramSpeechLinePrefix = HOLOGRAM_SPEECH_PREFIX.get(this);
        }

        // Mob Leveling
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "** Loading WorldScaling Settings...");
        // The reset comes first, so worlds removed from the config lose their scaling on reload
        // before the listed worlds are initialized again.
        WorldScaling.reset();
        for (String world : WORLD_SCALING_NODES.get(this)) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "*** Loading WorldScaling for world " + world);
            WorldScaling.initialize(world, configMobsFile);
        }

        // Scaling equations are built only when isVolatile() is true. The map is cleared first, so
        // a stat deleted from the config loses its old equation on reload.
        this.statScalingEquations.clear();
        // Nothing is built unless isVolatile() is true, which leaves the map empty after the clear
        // above.
        if (MythicBukkit.isVolatile()) {
            for (Map.Entry<String, String> entry : SCALING_EQUATIONS.get(this).entrySet()) {
                String statName = StatManager.translateLegacyStatAliases(entry.getKey()); // Translate legacy stats
                String strScalingEquation = entry.getValue();
                // Legacy stat names are translated first so the key matches StatType.getKey().
                // Empty, null or "NONE" values add no entry.
                if (strScalingEquation == null || strScalingEquation.isEmpty() || strScalingEquation.equalsIgnoreCase("NONE")) continue;

                // The text is lower-cased before parsing, so "L * 0.1" becomes "l * 0.1" and
                // matches the declared variables l and v. Invalid syntax makes build() throw,
                // which stops the rest of the settings load.
                Expression scalingEquation = new ExpressionBuilder(strScalingEquation.toLowerCase())
                        .variables("l", "v")
                        .build();

                this.statScalingEquations.put(statName, scalingEquation);
            }
        }

        // Default Level Modifiers
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "** Loading Default Level Modifiers...");
        // Stat names go through the legacy alias translation so they match StatType keys in
        // getStatDefaultLevelModifier. Like the equations, the map is cleared first.
        this.statDefaultLevelModifiers.clear();
        // Values are stored unparsed. A later alias that translates to the same stat name
        // overwrites the earlier one.
        for (Map.Entry<String, String> entry : DEFAULT_LEVEL_MODIFIERS.get(this).entrySet()) {
            String statName = StatManager.translateLegacyStatAliases(entry.getKey());
            this.statDefaultLevelModifiers.put(statName, entry.getValue());
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "**** Default Level Modifiers - {0}: {1}", statName, entry.getValue());
        }
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "** Finished Load Default Level Modifiers!");

        // Items
        updateItems = UPDATE_ITEMS.get(this);
        // These two item settings are static and shared, while the fancy-drops flag belongs to
        // this instance.
        itemDefaultMaterial = ITEM_DEFAULT_MATERIAL.get(this);
        this.fancyDropsEnabledEverywhere = ITEMS_ENABLE_FANCY_DROPS.get(this);

        // Skill Targets
        targetSelf = TARGET_SELF.get(this);
        targetPlayers = TARGET_PLAYERS.get(this);
        targetArmorStands = TARGET_ARMOR_STANDS.get(this);
        targetMarkers = TARGET_MARKERS.get(this);
        targetCreativeMode = TARGET_CREATIVE_MODE.get(this);
        targetSpectatorMode = TARGET_SPECTATOR_MODE.get(this);
        targetCitizensNPCs = TARGET_CITIZENS_NPCS.get(this);
        targetAnimals = TARGET_ANIMALS.get(this);
        targetCreatures = TARGET_CREATURES.get(this);
        targetMonsters = TARGET_MONSTERS.get(this);
        targetWaterMobs = TARGET_WATER_MOBS.get(this);
        targetFlyingMobs = TARGET_FLYING_MOBS.get(this);
        targetSameFaction = TARGET_SAME_FACTION.get(this);
        targetOwner = TARGET_OWNER.get(this);
        targetNonMythic = TARGET_NON_MYTHIC.get(this);
        targetVillagers = TARGET_VILLAGERS.get(this);

        // Spawners
        this.spawnersDisableSaving = SPAWNERS_DISABLE_SAVING.getset(this);
        this.vanillaSpawnsDisabled = VANILLA_SPAWNS_DISABLED.getset(this);

        this.randomSpawningGeneratorType = RS_GENERATOR.get(this);
        // Reconciliation below: with generation off and a generator such as CLUSTER configured,
        // generation is switched on; with generation on and NONE configured, the generator becomes
        // CLUSTER. Consistent pairs are left unchanged.
        this.randomSpawningGenerationEnabled = RS_GENERATE_POINTS.getset(this);

        // Keep the generation flag and the generator type consistent.
        if (!this.randomSpawningGenerationEnabled && this.randomSpawningGeneratorType != GeneratorType.NONE) {
            this.randomSpawningGenerationEnabled = true;
        } else if (this.randomSpawningGenerationEnabled && this.randomSpawningGeneratorType == GeneratorType.NONE) {
            this.randomSpawningGeneratorType = GeneratorType.CLUSTER;
        }

        this.randomSpawningPlayerRadiusMax = RANDOM_SPAWNING_PLAYER_RADIUS_MAX.getset(this);
        this.randomSpawningPlayerRadiusMin = RANDOM_SPAWNING_PLAYER_RADIUS_MIN.getset(this);
        this.randomSpawningPlayerRadiusY = RANDOM_SPAWNING_PLAYER_RADIUS_Y.getset(this);
        this.randomSpawningGroupDistance = RS_GROUP_DISTANCE.getset(this);
        this.randomSpawningLimitMultiplier = RS_LIMIT_MULTIPLIER.getset(this);
        this.randomSpawningGroupMultiplier = RS_GROUP_MULTIPLIER.getset(this);
        this.randomSpawningLimit = RS_LIMIT.getset(this);
        this.randomSpawningLocalLimit = RS_LOCAL_LIMIT.getset(this);
        this.randomSpawningIgnoresVanilla = REPLACE_IGNORES_VANILLA.getset(this);
        this.randomSpawningIgnoresUnnatural = REPLACE_IGNORES_UNNATURAL.getset(this);
        this.randomSpawningReplaceObeysCap = REPLACE_OBEYS_CAP.getset(this);
        this.randomSpawningSharedCooldown = RS_SHARED_COOLDOWN.getset(this);
        // The Land property fills the unsuffixed field. Each terrain value is copied without range
        // checks.
        this.randomSpawningPointsPerSecond = RS_POINTS_PER_SECOND_LAND.get(this);
        this.randomSpawningPointsPerSecondAir = RS_POINTS_PER_SECOND_AIR.get(this);
        this.randomSpawningPointsPerSecondSea = RS_POINTS_PER_SECOND_SEA.get(this);
        this.randomSpawningPointsPerSecondLava = RS_POINTS_PER_SECOND_LAVA.get(this);
        this.randomSpawningPointsPerSecondGround = RS_POINTS_PER_SECOND_GROUND.get(this);
        this.randomSpawningDespawnVanillaOutsideRadius = RS_DESPAWN_VANILLA_OUTSIDE_RADIUS.get(this);
        this.randomSpawningMaxGenerationTimeMillis = RS_MAX_GENERATION_TIME_MILLIS.get(this);
        // Attempts are the last setting read; no setting depends on it within this method.
        this.randomSpawningMaxGenerationAttempts = RS_MAX_GENERATION_ATTEMPTS.getset(this);

    }

    // Returns the shared static set itself, not a copy, so changes made through it affect every
    // caller.
    public HashSet<Material> getTransparentBlocks() {
        return transparentBlocks;
    }

    // Reads the static updateItems, which is refreshed from ItemUpdating.Enabled on each settings
    // load.
    public boolean shouldUpdateItems() {
        return updateItems;
    }

    // The factory methods just construct MythicConfigImpl or MythicLineConfigImpl with the given
    // arguments. Nothing they create is cached.
    @Override
    public MythicConfig createConfig(File file) {
        return new MythicConfigImpl(file);
    }

    @Override
    public MythicConfig createConfig(FileConfiguration fileConfiguration) {
        return new MythicConfigImpl(fileConfiguration);
    }

    @Override
    public MythicConfig createConfig(String node, FileConfiguration fileConfiguration) {
        return new MythicConfigImpl(node, fileConfiguration);
    }

    @Override
    public MythicConfig createConfig(String node, File file) {
        return new MythicConfigImpl(node, file);
    }

    @Override
    public MythicConfig createConfig(String node, File file, FileConfiguration fileConfiguration) {
        return new MythicConfigImpl(node, file, fileConfiguration);
    }

    @Override
    public MythicLineConfig createLineConfig(File file, String line) {
        return new MythicLineConfigImpl(file, line);
    }

    // A null key skips the cache and builds a fresh placeholder each time. Otherwise the inner map
    // for the type is created on first use, an existing entry is returned, or a new one is built
    // and offered with putIfAbsent.
    private <P extends IPlaceholder> P getOrCreatePlaceholderLine(Class<P> type, String key, Supplier<P> factory) {
        if (key == null) {
            return factory.get();
        }

        Map<String, IPlaceholder> typeCache = this.placeholderStringCache.computeIfAbsent(type,
                (t) -> new ConcurrentHashMap<>());

        IPlaceholder existing = typeCache.get(key);
        if (existing != null) {
            // The inner map for a class only receives values from that class's factories, so the
            // cast matches the requested type.
            return (P) existing;
        }

        // The factory runs outside any map lock, so two threads may build the same key at once.
        // putIfAbsent keeps only the first entry.
        P created = factory.get();
        IPlaceholder prev = typeCache.putIfAbsent(key, created);
        if (prev != null) {
            // When another thread's placeholder won, a parser built for the losing one is
            // unregistered so it does not stay registered with the placeholder manager, and the
            // cached instance is returned.
            if (created instanceof PlaceholderParser) {
                PlaceholderParser parser = (PlaceholderParser) created;
                // Another entry was cached first, so drop the parser of the unused one
                plugin.getPlaceholderManager().unregisterParser(parser);
            }
            return (P) prev;
        }
        return created;
    }

    @Override
    public PlaceholderAngle createPlaceholderAngle(String s, AngleUnit defaultUnit) {
        // The key is the text followed by the unit's name, so the same text with two different
        // default units gets two cache entries. A null text is passed on uncached.
        String cacheKey = s == null ? null : s + defaultUnit.name();
        return this.getOrCreatePlaceholderLine(PlaceholderAngle.class, cacheKey,
                () -> PlaceholderAngleImpl.of(s, defaultUnit));
    }

    @Override
    public PlaceholderBoolean createPlaceholderBoolean(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderBoolean.class, s,
                () -> PlaceholderBooleanImpl.of(s));
    }

    @Override
    public PlaceholderColor createPlaceholderColor(String s) {
        // The color placeholder wraps the cached PlaceholderString for the same text, so both
        // cache entries share that string instance.
        return this.getOrCreatePlaceholderLine(PlaceholderColor.class, s,
                () -> new PlaceholderColorImpl(this.createPlaceholderString(s)));
    }

    @Override
    public PlaceholderDouble createPlaceholderDouble(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderDouble.class, s,
                () -> PlaceholderDoubleImpl.of(s));
    }

    @Override
    public PlaceholderFloat createPlaceholderFloat(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderFloat.class, s,
                () -> PlaceholderFloatImpl.of(s));
    }

    @Override
    public PlaceholderInt createPlaceholderInt(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderInt.class, s,
                () -> PlaceholderIntImpl.of(s));
    }

    @Override
    public PlaceholderLong createPlaceholderLong(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderLong.class, s,
                () -> PlaceholderLongImpl.of(s));
    }

    @Override
    public PlaceholderString createPlaceholderString(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderString.class, s,
                () -> PlaceholderStringImpl.of(s));
    }

    @Override
    public PolymorphicPlaceholder createPolymorphicPlaceholder(String s) {
        // Built with a constructor instead of an of() factory, but cached under the same rules as
        // the others.
        return this.getOrCreatePlaceholderLine(PolymorphicPlaceholder.class, s,
                () -> new PolymorphicPlaceholderImpl(s));
    }

    @Override
    public PlaceholderTime createPlaceholderTime(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderTime.class, s,
                () -> PlaceholderTimeImpl.of(s));
    }

    @Override
    public PlaceholderVector createPlaceholderVector(String s) {
        return this.getOrCreatePlaceholderLine(PlaceholderVector.class, s,
                () -> PlaceholderVectorImpl.of(s));
    }

    @Override
    public MythicLineConfig createLineConfig(String line) {
        return new MythicLineConfigImpl(line);
    }

    /**
     * Get a scaling equation for a stat
     * Will return Optional.empty if the stat does not have a scaling equation
     *
     * @param statType The stat to get the scaling equation for
     * @return an Optional of Expression
     */
    public Optional<Expression> getStatScalingEquation(StatType statType) {
        // Looks the stat up by getKey(), which matches the translated names stored during loading.
        // The result is empty when no equation was built, including whenever isVolatile() was
        // false at load.
        return Optional.ofNullable(this.statScalingEquations.get(statType.getKey()));
    }

    // Returns the raw modifier string stored during loading; it is empty when that stat had no
    // entry.
    public Optional<String> getStatDefaultLevelModifier(StatType statType) {
        return Optional.ofNullable(this.statDefaultLevelModifiers.get(statType.getKey()));
    }

    /**
     * Convert values from the 'old' config.yml to the new one
     */
    private void convertLegacyConfigValues() {
        // Checks again that config.yml exists and is non-empty, so a direct call on a missing or
        // empty file does nothing.
        File oldConfigFile = new File(this.getPlugin().getDataFolder(), "config.yml");
        if (!oldConfigFile.exists() || oldConfigFile.length() == 0) return;

        // Reads the old file's settings once, then copies each value below into the matching
        // Property of the split config.
        LegacyConfigExecutor oldConfig = new LegacyConfigExecutor(this.getPlugin());
        oldConfig.loadSettings();

        // General Settings
        GENERAL_ALLOW_METRICS.set(this, oldConfig.getAllowMetrics());
        GENERAL_CHECK_UPDATES.set(this, oldConfig.getAllowUpdateChecking());
        GENERAL_COMPATIB_MODE.set(this, oldConfig.getUseCompatibilityMode());
        GENERAL_ERROR_LOGGING.set(this, oldConfig.getDoErrorLogging());
        GENERAL_LOAD_EXAMPLES.set(this, oldConfig.getLoadExampleConfigs());

        // General Developer Options
        DEBUG_LEVEL.set(this, oldConfig.getDebugLevel());
        // Debug values are written into the general config, but loadConfigSettings does not read
        // DebugMode or DebugSpawners back.
        DEBUG_MODE.set(this, oldConfig.isDebugMode());
        DEBUG_SPAWNERS.set(this, oldConfig.isDebugSpawners());

        // Clock
        CLOCK_SPEED.set(this, oldConfig.getClockIntervalMain());
        CLOCK_BARS.set(this, oldConfig.getBossBarUpdateInterval());
        CLOCK_SAVING.set(this, oldConfig.getClockIntervalSaving());
        CLOCK_SPAWNS.set(this, oldConfig.getSpawningInterval());
        CLOCK_RANDOM_SPAWNING.set(this, oldConfig.getClockIntervalRandomSpawning());
        CLOCK_SCANNER.set(this, oldConfig.getScanInterval());
        CLOCK_CLEANUP.set(this, oldConfig.getClnrInterval());

        // Compatibility
        COMPAT_HEROES_XP_ENABLE.set(this, oldConfig.compatHeroesXPEnable);
        COMPAT_HEROES_SHOW_XP_MESSAGE.set(this, oldConfig.compatHeroesShowXPMessage);
        COMPAT_HEROES_XP_MESSAGE_FORMAT.set(this, oldConfig.compatHeroesXPMessageFormat);

        COMPAT_MCMMO_SHOW_XP_MESSAGE.set(this, oldConfig.compatMcMMOShowXPMessage);
        COMPAT_MCMMO_XP_MESSAGE_FORMAT.set(this, oldConfig.compatMcMMOXPMessageFormat);

        COMPAT_SKILLAPI_SHOW_XP_MESSAGE.set(this, oldConfig.compatSkillAPIShowXPMessage);
        COMPAT_SKILLAPI_XP_MESSAGE_FORMAT.set(this, oldConfig.compatSkillAPIXPMessageFormat);

        COMPAT_VAULT_SHOW_MONEY_MESSAGE.set(this, oldConfig.compatVaultShowMoneyMessage);
        COMPAT_VAULT_MONEY_MESSAGE_FORMAT.set(this, oldConfig.compatVaultMoneyMessageFormat);

        // Mobs
        MOBS_DESPAWN_BY_DEFAULT.set(this, oldConfig.getMobsDespawnByDefault());
        CANCEL_DAMAGE_IF_0.set(this, oldConfig.isCancelDamageIfZero());
        MOBS_KILL_MESSAGE_PREFIX.set(this, oldConfig.getKillMessagePrefix());
        PREVENT_OTHER_DROPS_BY_DEFAULT.set(this, oldConfig.getPreventOtherDropsByDefault());

        // Only the damage and health equations are carried over from the old file.
        SCALING_EQUATION_DAMAGE.set(this, oldConfig.getScalingEquationDamage());
        SCALING_EQUATION_HEALTH.set(this, oldConfig.getScalingEquationHealth());

        // Items
        UPDATE_ITEMS.set(this, oldConfig.updateItems);

        // Targets
        TARGET_SELF.set(this, oldConfig.targetSelf);
        TARGET_PLAYERS.set(this, oldConfig.targetPlayers);
        TARGET_ARMOR_STANDS.set(this, oldConfig.targetArmorStands);
        TARGET_MARKERS.set(this, oldConfig.targetMarkers);
        TARGET_CREATIVE_MODE.set(this, oldConfig.targetCreativeMode);
        TARGET_SPECTATOR_MODE.set(this, oldConfig.targetSpectatorMode);
        TARGET_CITIZENS_NPCS.set(this, oldConfig.targetCitizensNPCs);
        TARGET_ANIMALS.set(this, oldConfig.targetAnimals);
        TARGET_CREATURES.set(this, oldConfig.targetCreatures);
        TARGET_MONSTERS.set(this, oldConfig.targetMonsters);
        TARGET_WATER_MOBS.set(this, oldConfig.targetWaterMobs);
        TARGET_FLYING_MOBS.set(this, oldConfig.targetFlyingMobs);
        TARGET_SAME_FACTION.set(this, oldConfig.targetSameFaction);
        TARGET_OWNER.set(this, oldConfig.targetOwner);
        TARGET_NON_MYTHIC.set(this, oldConfig.targetNonMythic);
        TARGET_VILLAGERS.set(this, oldConfig.targetVillagers);

        // Spawners
        RS_GENERATE_POINTS.set(this, oldConfig.rsGeneratePoints);
        // Random spawning values are copied one to one, and vanilla spawn disabling is copied
        // last.
        RANDOM_SPAWNING_PLAYER_RADIUS_MAX.set(this, oldConfig.randomSpawningPlayerRadiusMax);
        RANDOM_SPAWNING_PLAYER_RADIUS_MIN.set(this, oldConfig.randomSpawningPlayerRadiusMin);
        RANDOM_SPAWNING_PLAYER_RADIUS_Y.set(this, oldConfig.randomSpawningPlayerRadiusY);
        RS_POINTS_PER_SECOND_LAND.set(this, oldConfig.rsPointsPerSecondLand);
        RS_POINTS_PER_SECOND_AIR.set(this, oldConfig.rsPointsPerSecondAir);
        RS_POINTS_PER_SECOND_SEA.set(this, oldConfig.rsPointsPerSecondSea);
        RS_POINTS_PER_SECOND_LAVA.set(this, oldConfig.rsPointsPerSecondLava);
        RS_POINTS_PER_SECOND_GROUND.set(this, oldConfig.rsPointsPerSecondGround);
        RS_DESPAWN_VANILLA_OUTSIDE_RADIUS.set(this, oldConfig.rsDespawnVanillaOutsideRadius);
        RS_MAX_GENERATION_TIME_MILLIS.set(this, oldConfig.rsMaxGenerationTimeMillis);
        VANILLA_SPAWNS_DISABLED.set(this, oldConfig.vanillaSpawnsDisabled);

        // Lets move the WorldScaling values from config.yml to mobs config
        File newConfigFile = new File(this.getConfigFolder(), "config-mobs.yml");
        // World scaling moves from Configuration.Mobs.Scaling in the old file to this path in
        // config-mobs.yml.
        String newPath = "Configuration.MobLeveling.WorldScaling";

        FileConfiguration oldSection = YamlConfiguration.loadConfiguration(oldConfigFile);
        FileConfiguration newConfig = YamlConfiguration.loadConfiguration(newConfigFile);

        // Each world key's value is copied as-is, so nested sections and lists keep their
        // structure. An old file without that section adds nothing.
        if (oldSection.contains("Configuration.Mobs.Scaling")) {
            for (String world : oldSection.getConfigurationSection("Configuration.Mobs.Scaling").getKeys(false)) {
                Object value = oldSection.get("Configuration.Mobs.Scaling." + world);
                newConfig.set(newPath + "." + world, value);
            }
        }

        // A failed save is only printed; the rename and data move below still run.
        try {
            newConfig.save(newConfigFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File oldConfigFileNew = new File(this.getPlugin().getDataFolder(), "config.yml.old");
        File oldDataFolder = new File(this.getPlugin().getDataFolder(), "SavedData");
        File newDataFolder = new File(this.getPlugin().getDataFolder(), "data");

        // Let's rename the old config and move the old data folder contents.
        try {
            // Renaming config.yml to config.yml.old stops generateConfigFiles from converting
            // again on later loads.
            com.google.common.io.Files.move(oldConfigFile, oldConfigFileNew);

            // SavedData contents are moved into data only when both folders exist as directories,
            // and then SavedData is deleted. Any failure here is swallowed, so a failed rename
            // makes conversion run again next time.
            if (oldDataFolder.exists() && oldDataFolder.isDirectory() && newDataFolder.exists() && newDataFolder.isDirectory()) {
                Folders.moveDirectoryContents(oldDataFolder, newDataFolder);
                Folders.deleteDirectory(oldDataFolder);
            }
        } catch (Exception ex) {
            // Ignored
        }
    }

    // Returns the current value and then increments it, so the first call gives 88000000 and the
    // second 88000001. Synchronization stops two callers from getting the same number, and no
    // shown reload resets the counter.
    public synchronized int getIconGenerationModel() {
        return menuIconGenerationModel++;
    }

}
