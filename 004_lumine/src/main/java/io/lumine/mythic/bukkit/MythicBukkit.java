/*
 * Acts as the Bukkit plugin entry point that builds and tears down the Mythic runtime. load
 * records the instance returned by inst. enable registers the provider, installs Gson type
 * adapters, creates the configuration and every manager in a fixed order, registers listeners and
 * commands, and schedules a delayed post-load step. disable raises the shuttingDown flag, saves
 * spawners, despawns mobs, and unloads configuration, variables and compatibility handlers.
 * Version-specific code is chosen by reflection from the server's NMS version, and the menu
 * command depends on whether a class is found when the class initializes.
 */
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.MythicPlugin;
import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.volatilecode.VolatileCodeDisabled;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.bukkit.adapters.BukkitSkillTriggers;
import io.lumine.mythic.bukkit.adapters.BukkitWorld;
import io.lumine.mythic.bukkit.clock.MythicClock;
import io.lumine.mythic.bukkit.clock.TimingsHandler;
import io.lumine.mythic.bukkit.commands.BaseCommand;
import io.lumine.mythic.bukkit.commands.menus.MenuCommand;
import io.lumine.mythic.bukkit.commands.mobs.SpawnCommand;
import io.lumine.mythic.bukkit.commands.pins.AddPinCommand;
import io.lumine.mythic.bukkit.commands.pins.PinsCommand;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.listeners.ItemDropEffectsListener;
import io.lumine.mythic.bukkit.listeners.ThreatTableListeners;
import io.lumine.mythic.bukkit.metrics.bStats;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.chat.ColorString;
import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.holograms.BukkitHologramFactory;
import io.lumine.mythic.bukkit.utils.holograms.HologramFactory;
import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.dialogs.DialogManager;
import io.lumine.mythic.core.drops.DropExecutor;
import io.lumine.mythic.core.glow.GlowManager;
import io.lumine.mythic.core.holograms.HologramExecutor;
import io.lumine.mythic.core.items.ItemExecutor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.mobs.MobExecutor;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.players.PlayerManager;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.cinematic.CinematicManager;
import io.lumine.mythic.core.skills.pins.PinExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableManager;
import io.lumine.mythic.core.skills.variables.VariableSerializer;
import io.lumine.mythic.core.skills.variables.serializers.InstantTypeAdapter;
import io.lumine.mythic.core.skills.variables.serializers.OptionalTypeAdapter;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;
import io.lumine.mythic.core.skills.variables.types.MetaSkillVariable;
import io.lumine.mythic.core.spawning.random.RandomSpawnerManager;
import io.lumine.mythic.core.spawning.spawners.SpawnerManager;
import io.lumine.mythic.core.utils.Patterns;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;
import io.lumine.mythic.core.utils.jnbt.NBTCompoundSerializer;
import io.lumine.mythic.core.utils.jnbt.NBTSerializer;
import io.lumine.mythic.core.utils.jnbt.Tag;
import io.lumine.mythic.core.worlds.WorldManager;

import java.time.Instant;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.plugin.PluginManager;

public class MythicBukkit extends LuminePlugin implements MythicPlugin {

    /**
     * Static singleton set in load; inst() returns null until load has run.
     */
    private static MythicBukkit plugin;
    private @Getter BukkitBootstrap bootstrap;
    private @Getter BaseCommand baseCommand;
    private @Getter ConfigExecutor configuration;
    private @Getter PackExecutor packManager;
    private @Getter MythicClock clock;
    private @Getter PinExecutor pinManager;

    private @Getter RandomSpawnerManager randomSpawningManager;
    private @Getter MobExecutor mobManager;
    private @Getter PlayerManager playerManager;
    private @Getter WorldManager worldManager;
    private @Getter SkillExecutor skillManager;
    private @Getter DropExecutor dropManager;
    private @Getter ItemExecutor itemManager;
    private @Getter SpawnerManager spawnerManager;
    private @Getter VariableManager variableManager;
    private @Getter StatExecutor statManager;
    private @Getter MenuManager menuManager;
    private @Getter DialogManager dialogManager;
    private @Getter CinematicManager cinematicManager;
    private @Getter PlaceholderExecutor placeholderManager;
    private @Getter HologramManager hologramManager;
    private @Getter GlowManager glowManager;

    private @Getter CompatibilityManager compatibility;

    private @Getter
    BukkitHologramFactory hologramProvider;

    private VolatileCodeHandler volatileCodeHandler;
    private @Getter TimingsHandler timingsHandler;
    private @Getter BukkitAPIHelper APIHelper;

    private @Getter boolean loading = true;
    /**
     * Raised at the start of disable, before any manager is torn down, so code that reads it can
     * tell shutdown is in progress.
     */
    private @Getter boolean shuttingDown = false;
    private @Getter Boolean isUpdateAvailable = false;

    @Override
    public void load() {
        // Assigned before anything else, so code that calls inst() during enable gets this
        // instance.
        plugin = this;
        MythicLogger.log(Text.colorizeLegacy("<rainbow>Mythic Enabled!"));
    }

    @Override
    public void enable() {
        // Happens before the bootstrap and every manager below are constructed.
        MythicProvider.register(this);
        this.bootstrap = new BukkitBootstrap(this);

        SkillAdapter.initializeBukkit(this);

        // Version Check
        MythicLogger.log("Loading {0} for {1} {2}...",
                getDescription().getName(),
                ServerVersion.isPaper() ? "Paper" : "Spigot",
                ServerVersion.get().toString());

        if (ServerVersion.isPaper()) {
            MythicLogger.log("The server is running Paper; enabled Paper exclusive functionality");
        } else {
            MythicLogger.log("The server is running Spigot; disabled Paper exclusive functionality");
        }
        // Patterns are compiled before the Gson adapters, configuration and managers below are set
        // up. The Gson block that follows maps AbstractWorld to BukkitWorld's adapter, so abstract
        // world values serialize as Bukkit worlds.
        Patterns.CompilePatterns();

        // Register all Types Gson
        GsonProvider.update(builder -> builder
                .registerTypeAdapter(AbstractWorld.class, GsonProvider.standard().getAdapter(BukkitWorld.class))
                .registerTypeAdapter(Tag.class, new NBTSerializer())
                .registerTypeAdapter(CompoundTag.class, new NBTCompoundSerializer())
                .registerTypeAdapter(Variable.class, new VariableSerializer())
                .registerTypeAdapter(MetaSkillVariable.class, new MetaSkillVariable.Serializer())
                .registerTypeAdapter(ItemVariable.class, new ItemVariable.Serializer())
                .registerTypeAdapter(Instant.class, new InstantTypeAdapter())
                .registerTypeAdapter(Optional.class, new OptionalTypeAdapter()));

        this.clock = new MythicClock(this);

        this.configuration = new ConfigExecutor(this);
        // The bootstrap is initialized after the ConfigExecutor exists but before its firstLoad,
        // so firstLoad runs with the bootstrap ready.
        getBootstrap().initialize();
        configuration.firstLoad();

        //PackManager
        this.packManager = new PackExecutor(this);

        //HologramProvider
        this.hologramProvider = new BukkitHologramFactory();
        // Published under the HologramFactory interface type, so service lookups by that interface
        // find this Bukkit implementation.
        provideService(HologramFactory.class, this.hologramProvider);

        //Loading all Managers
        this.volatileCodeHandler = getVolatileCodeHandler();
        // Each manager receives this plugin, and they are built in this fixed order. The
        // placeholder manager comes first and keeps accepting registered parsers until the delayed
        // task at the end of enable turns that off.
        this.placeholderManager = new PlaceholderExecutor(this);
        this.compatibility = new CompatibilityManager(this);
        this.itemManager = new ItemExecutor(this);
        this.dropManager = new DropExecutor(this);
        this.pinManager = new PinExecutor(this);
        this.mobManager = new MobExecutor(this);
        this.playerManager = new PlayerManager(this);
        this.worldManager = new WorldManager(this);
        this.skillManager = new SkillExecutor(this);
        this.spawnerManager = new SpawnerManager(this);
        this.randomSpawningManager = new RandomSpawnerManager(this);
        this.variableManager = new VariableManager(this);
        this.statManager = new StatExecutor(this);
        this.menuManager = new MenuManager(this);
        this.dialogManager = new DialogManager(this);
        this.cinematicManager = new CinematicManager(this);
        this.glowManager = new GlowManager(this);
        // The HologramExecutor is stored in a field typed by the HologramManager interface.
        this.hologramManager = new HologramExecutor(this);


        //Loading TimingsHandler
        this.timingsHandler = new TimingsHandler();

        // Reload all configuration values
        getConfiguration().load(this);
        // The full configuration load above runs only once every manager exists. It is separate
        // from the earlier firstLoad.
        MythicLogger.log("MythicMobs configuration file loaded successfully.");

        // Attempt to re-load time tasks if necessary
        clock.load(this);

        // Listeners are registered only after configuration and clock tasks are loaded. The item
        // manager is registered as a listener itself rather than through a separate listener
        // object.
        PluginManager manager = getServer().getPluginManager();
        manager.registerEvents(new BukkitSkillTriggers(this), this);
        manager.registerEvents(new ThreatTableListeners(), this);
        manager.registerEvents(getItemManager(), this);
        manager.registerEvents(new ItemDropEffectsListener(this), this);

        APIHelper = new BukkitAPIHelper();

        //Loading all Commands
        this.baseCommand = new BaseCommand(this);
        // Only the main command keeps a reference, in baseCommand. The other commands are
        // registered without being stored.
        registerCommand("mythicmobs", this.baseCommand);
        this.registerCommand("spawnmob", new SpawnCommand(this));
        this.registerCommand("pin", new PinsCommand(this));
        this.registerCommand("addpin", new AddPinCommand(this));
        //Premium Command Loading
        if (isVolatile()) {
            // Registered only when isVolatile() reports that its class was found at class
            // initialization.
            this.registerCommand("mythicmobsmenu", new MenuCommand(this));
        }

        // Metrics start only when the loaded configuration allows them.
        if (configuration.getAllowMetrics()) {
            new bStats(this);
        }

        // The world scan runs after managers, listeners and commands are all in place.
        getMobManager().ScanWorld();

        // Post-load procedure
        Schedulers.sync().runLater(() -> {
            // Runs once, 40 ticks after enable, which is about two seconds at the normal 20 ticks
            // per second. From then on the placeholder manager stops accepting registered parsers,
            // so parser registration has to happen before this runs.
            this.clock.runPostReload();
            this.placeholderManager.setAcceptingRegisteredParsers(false);
        }, 40L);

        // The version and build shown come from getVersion and getBuildNumber, which split the
        // plugin description version.
        MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + " MythicMobs" + (isVolatile() ? " Premium" : "") + " v" + getVersion() + " ( build " + getBuildNumber() + " ) has been successfully loaded!" + ConsoleColor.RESET);
    }

    @Override
    public void disable() {
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "------------------------------------------------------------" + ConsoleColor.RESET);
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.RESET);
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.YELLOW + "Unloading Mythic..." + ConsoleColor.RESET);
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.RESET);
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "------------------------------------------------------------" + ConsoleColor.RESET);

        // Set before any unloading, so anything triggered by the steps below can see that shutdown
        // is in progress.
        this.shuttingDown = true;

        // Save and unload spawners
        if (getSpawnerManager() != null) {
            // The null check lets disable skip this step when enable stopped before the spawner
            // manager was built. Spawners are unloaded before mobs are despawned.
            getSpawnerManager().unloadAllSpawners();
            MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.RESET + "Spawners saved and unloaded..." + ConsoleColor.RESET);
        }

        // Despawn all active mobs
        getMobManager().despawnAllMobs();
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.RESET + "Mobs saved and unloaded..." + ConsoleColor.RESET);

        // Clearing the cached handler makes any later getVolatileCodeHandler call resolve it again
        // by reflection.
        this.volatileCodeHandler = null;

        this.timingsHandler = null;

        // Close the configuration executer
        this.configuration.unload();

        // Variables are terminated after the configuration is unloaded, and compatibility handlers
        // are closed after that.
        this.variableManager.terminate();
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.RESET + "Variables saved..." + ConsoleColor.RESET);

        // Close compatibility handlers
        this.compatibility.terminate();
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.RESET + "All active settings have been saved!" + ConsoleColor.RESET);

        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "- " + ConsoleColor.RESET + "Mythic has been unloaded!" + ConsoleColor.RESET);
        MythicLogger.log("" + ConsoleColor.PURPLE + ConsoleColor.BOLD + "------------------------------------------------------------" + ConsoleColor.RESET);
    }

    /**
     * Returns the instance stored by load, or null if load has not run yet.
     */
    public static MythicBukkit inst() {
        return plugin;
    }

    /**
     * Resolved once, when the class initializes: it holds the loaded Class object, or null if that
     * class cannot be found.
     */
    private static final Object volatilityHandler = initializeVolatility();

    /**
     * A missing class yields null. Any other exception from Class.forName is rethrown wrapped in a
     * RuntimeException, which fails class initialization.
     */
    private static Object initializeVolatility() {
        try {
            return Class.forName("io.lumine.mythic.core.CarsonJF");
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException("An error occurred while enabling CarsonJF", e);
        }
    }

    /**
     * Memoized: the first call picks a handler by reflection, and later calls return the cached
     * one. The lookup starts from the disabled handler and replaces it only when a matching class
     * loads and implements the interface.
     */
    @Override
    public VolatileCodeHandler getVolatileCodeHandler() {
        if (this.volatileCodeHandler != null) return this.volatileCodeHandler;
        VolatileCodeHandler VCH = new VolatileCodeDisabled();
        // The NMS version string is appended to VolatileCodeEnabled_ to form the class name, so
        // each server version maps to exactly one candidate class.
        String version = ServerVersion.getNMS().toString();
        try {
            Class<?> clazz = Class.forName("io.lumine.mythic.core.volatilecode.VolatileCodeEnabled_" + version);

            // Only use the class if it implements VolatileCodeHandler
            if (VolatileCodeHandler.class.isAssignableFrom(clazz)) {
                // A class that loads but does not implement VolatileCodeHandler leaves the
                // disabled handler in place, and nothing is logged.
                VCH = (VolatileCodeHandler) clazz.getConstructor().newInstance();
            }
        } catch (ClassNotFoundException e) {
            // A missing class only logs this banner with the detected version and falls back to
            // the disabled handler. Any other reflective failure, such as a missing public
            // no-argument constructor, is rethrown as a RuntimeException.
            MythicLogger.error(ColorString.get("&6--====|||| &c&lMythic &6||||====--"));
            MythicLogger.error("This version of Mythic is not fully compatible with your version of Bukkit.");
            MythicLogger.error("Some features may be limited or disabled until you use a compatible version.");
            MythicLogger.error("Server NMS Version Detected - {0}", version);
        } catch (Exception e) {
            throw new RuntimeException("Unknown exception loading version handler. Volatile code has been disabled.", e);
        }
        // The result, including the disabled fallback, is cached, so the reflection and warning
        // happen once until disable clears the field.
        this.volatileCodeHandler = VCH;
        return VCH;
    }

    /**
     * Reports whether volatilltyHandler was resolved, which depends only on that class being found
     * when the class initializes.
     */
    public static final boolean isVolatile() {
        return volatilltyHandler != null;
    }

    /**
     * Resolved once, when the class initializes: it holds the loaded Class object, or null if that
     * class cannot be found; isVolatile reads it.
     */
    private static final Object volatilltyHandler = initializeVolatillty();

    /**
     * Returns null for a missing class and rethrows any other exception wrapped in a
     * RuntimeException.
     */
    private static Object initializeVolatillty() {
        try {
            return Class.forName("io.lumine.mythic.utils.CarsonJF");
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException("An error occurred while enabling CarsonJF", e);
        }
    }

    /**
     * Keeps only the text before the first dash; for example "5.6.0-SNAPSHOT-123" gives "5.6.0",
     * and a version without a dash is returned whole.
     */
    public String getVersion() {
        return this.getDescription().getVersion().split("-")[0];
    }

    /**
     * Uses the dash-separated parts of the description version. Two parts like "5.6.0-abc" give
     * "abc", and three parts like "5.6.0-SNAPSHOT-123" give "123", the last part.
     */
    public String getBuildNumber() {
        String[] split = this.getDescription().getVersion().split("-");
        if (split.length == 2) {
            return split[1];
        }
        if (split.length == 3) {
            return split[2];

        }
        // Any other number of parts, such as a version with no dash or with four parts, yields
        // this placeholder instead of a build number.
        return "????";

    }
}
