package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Hooks into the other plugins that are installed. Each bridge is created once, when its plugin
 * is enabled; a bridge that fails to start is logged and left out. Plugins that bring their own
 * bridge (Crucible, MythicRPG, ModelEngine) register it through the setters.
 */
public class CompatibilityManager {

    /**
     * Public and static so other code reaches these three bridges without the manager. Each is
     * null while its plugin is missing, disabled or failed to start, and after terminate.
     */
    public static LibsDisguisesSupport LibsDisguises;
    public static MythicDropsSupport MythicDrops;
    public static PhatLootsSupport PhatLoots;

    private final MythicBukkit plugin;

    @Setter private CrucibleSupport crucible;
    @Setter private MythicRPGSupport rpg;
    @Setter private AbstractModelEngineSupport modelEngine;

    private MMOItemsSupport mmoItems;
    private WorldGuardSupport worldGuard;
    private DecentHologramsSupport decentHolograms;
    private AllinCoreSupport allinCore;
    @Getter private PlaceholderAPISupport placeholderAPI;
    @Getter private VaultSupport vault;
    @Getter private ShopGUIPlusSupport shopGUIPlus;
    @Getter private NeigeItemsSupport neigeItems;
    @Getter private AllinItemWatchSupport allinItemWatch;
    @Getter private AllinLevelXSupport allinLevelX;

    /**
     * Holds only the claim bridges that started. When it is empty, isLocationClaimed and
     * isNearClaim always return false.
     */
    private final List<ClaimSupport> claimSupport = new ArrayList<>();

    public CompatibilityManager(MythicBukkit plugin) {
        this.plugin = plugin;

        // hook returns null for an absent, disabled or failing plugin, so every bridge field may
        // be null.
        LibsDisguises = hook("LibsDisguises", LibsDisguisesSupport::new);
        MythicDrops = hook("MythicDrops", MythicDropsSupport::new);
        PhatLoots = hook("PhatLoots", PhatLootsSupport::new);

        this.mmoItems = hook("MMOItems", () -> new MMOItemsSupport(plugin));
        this.worldGuard = hook("WorldGuard", WorldGuardSupport::new);
        this.decentHolograms = hook("DecentHolograms", DecentHologramsSupport::new);
        this.placeholderAPI = hook("PlaceholderAPI", () -> new PlaceholderAPISupport(plugin));
        this.vault = hook("Vault", VaultSupport::new);
        this.shopGUIPlus = hook("ShopGUIPlus", () -> new ShopGUIPlusSupport(plugin));
        this.neigeItems = hook("NeigeItems", NeigeItemsSupport::new);
        this.allinCore = hook("AllinCore", AllinCoreSupport::new);
        this.allinItemWatch = hook("AllinItemWatch", AllinItemWatchSupport::new);
        this.allinLevelX = hook("AllinLevelX", AllinLevelXSupport::new);

        ClaimSupport plotSquared = hook("PlotSquared", () -> new PlotSquaredSupport(plugin));
        // Null bridges are kept out so the claim loops never meet a null entry.
        if (plotSquared != null) claimSupport.add(plotSquared);
        ClaimSupport residence = hook("Residence", () -> new ResidenceSupport(plugin));
        if (residence != null) claimSupport.add(residence);
    }

    /**
     * Creates the bridge when the named plugin is enabled; null when it is not, or when the bridge
     * fails to start.
     */
    private <T> T hook(String pluginName, Supplier<T> factory) {
        Plugin other = Bukkit.getPluginManager().getPlugin(pluginName);
        // A plugin that is installed but not enabled gets no bridge.
        if (other == null || !other.isEnabled()) return null;
        try {
            T support = factory.get();
            MythicLogger.log("Mythic {0} Support has been enabled!", pluginName);
            return support;
        } catch (Throwable ex) {
            MythicLogger.errorCompatibility(pluginName, "Failed to enable support: " + ex.getMessage());
            return null;
        }
    }

    public Optional<CrucibleSupport> getCrucible() {
        return Optional.ofNullable(crucible);
    }

    public Optional<MythicRPGSupport> getRpg() {
        return Optional.ofNullable(rpg);
    }

    public Optional<AbstractModelEngineSupport> getModelEngine() {
        return Optional.ofNullable(modelEngine);
    }

    public Optional<MMOItemsSupport> getMMOItems() {
        return Optional.ofNullable(mmoItems);
    }

    public Optional<WorldGuardSupport> getWorldGuard() {
        return Optional.ofNullable(worldGuard);
    }

    /**
     * The DecentHolograms bridge, used for holograms on servers without display entities.
     */
    public Optional<DecentHologramsSupport> getDecentHolograms() {
        return Optional.ofNullable(decentHolograms);
    }

    /**
     * True when the target is a player in AllinCore's action invulnerability frames; always false
     * without AllinCore.
     */
    public boolean isInAllinCoreIframe(AbstractEntity target) {
        return allinCore != null && allinCore.isInIframe(target);
    }

    /**
     * True when any installed claim plugin has a claim at the location.
     */
    public boolean isLocationClaimed(AbstractLocation location) {
        // Returns at the first plugin that reports a claim, checking PlotSquared before Residence.
        for (ClaimSupport support : claimSupport) {
            if (support.isLocationClaimed(location)) return true;
        }
        return false;
    }

    /**
     * True when any installed claim plugin has a claim within the distance of the location.
     */
    public boolean isNearClaim(AbstractLocation location, int distance) {
        for (ClaimSupport support : claimSupport) {
            if (support.isNearClaim(location, distance)) return true;
        }
        return false;
    }

    /**
     * A failing close is logged and swallowed, so one module cannot stop the rest of terminate.
     */
    private static void close(AutoCloseable module) {
        if (module == null) return;
        try {
            module.close();
        } catch (Exception ex) {
            MythicLogger.error("Failed to close compatibility module", ex);
        }
    }

    /**
     * Closes the bridges that hold resources, on disable.
     */
    public void terminate() {
        close(mmoItems);
        close(modelEngine);
        // Only the static bridges are reset. The setter-registered and instance fields keep their
        // values.
        LibsDisguises = null;
        MythicDrops = null;
        PhatLoots = null;
    }
}
