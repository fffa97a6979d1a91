/*
 * Builds, reloads and indexes the plugin's menus. Each load creates the fixed set of built-in
 * editor and browser menus the first time only and reloads all of them on every call. It then
 * defers a second phase to the clock's after-load queue, which rebuilds the color picker and
 * re-reads custom menus from every pack's menu config files. Custom menus live in a concurrent map
 * keyed by their top-level config key. Two further maps hold factories, registered by key, that
 * turn a MythicConfig into binding or button functions for those menus. Unload does nothing, so
 * state carries over from one load to the next.
 */
package io.lumine.mythic.core.menus;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMenusPreLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.ReloadableMenu;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.menus.config.ConfigMenu;
import io.lumine.mythic.core.menus.custom.CustomMenu;
import io.lumine.mythic.core.menus.custom.CustomMenuBindingFunction;
import io.lumine.mythic.core.menus.custom.CustomMenuButtonFunction;
import io.lumine.mythic.core.menus.custom.CustomPlayerMenu;
import io.lumine.mythic.core.menus.items.ItemBrowseMenu;
import io.lumine.mythic.core.menus.items.ItemEditorMenu;
import io.lumine.mythic.core.menus.items.editor.components.AttackRangeComponentMenu;
import io.lumine.mythic.core.menus.items.editor.components.ConsumableComponentMenu;
import io.lumine.mythic.core.menus.items.editor.components.EquippableComponentMenu;
import io.lumine.mythic.core.menus.items.editor.components.FoodComponentMenu;
import io.lumine.mythic.core.menus.items.editor.components.PiercingWeaponComponentMenu;
import io.lumine.mythic.core.menus.items.editor.components.UseCooldownComponentMenu;
import io.lumine.mythic.core.menus.items.editor.components.WeaponComponentMenu;
import io.lumine.mythic.core.menus.mobs.MobBrowseMenu;
import io.lumine.mythic.core.menus.mobs.MobEditorMenu;
import io.lumine.mythic.core.menus.spawners.SpawnerBrowseMenu;
import io.lumine.mythic.core.menus.spawners.SpawnerEditorMenu;
import io.lumine.mythic.core.packs.PackExecutor;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * The class-level getter exposes every built-in menu field; the four maps opt out below and are
 * reached only through the lookup and register methods.
 */
@Getter
public class MenuManager extends ReloadableModule<MythicBukkit> {
    private MainMenu mainMenu;
    private ConfigMenu configMenu;
    /**
     * Stays null until the after-load task queued in load has run, and is replaced by a new
     * instance on each load.
     */
    private ColorPickerMenu colorPickerMenu;
    private ItemBrowseMenu itemBrowseMenu;
    private ItemEditorMenu itemEditorMenu;
    private PiercingWeaponComponentMenu piercingWeaponComponentMenu;
    private AttackRangeComponentMenu attackRangeComponentMenu;
    private ConsumableComponentMenu consumableComponentMenu;
    private FoodComponentMenu foodComponentMenu;
    private UseCooldownComponentMenu useCooldownComponentMenu;
    private EquippableComponentMenu equippableComponentMenu;
    private WeaponComponentMenu weaponComponentMenu;
    private MobBrowseMenu mobBrowseMenu;
    private MobEditorMenu mobEditorMenu;
    private SpawnerBrowseMenu spawnerBrowseMenu;
    private SpawnerEditorMenu spawnerEditorMenu;

    /**
     * Custom menus by top-level key; emptied and refilled with new instances on every after-load
     * pass, so a menu fetched before a reload may no longer be the one listed here.
     */
    @Getter(AccessLevel.NONE)
    private Map<String, CustomMenu> customMenus;
    @Getter(AccessLevel.NONE)
    private Map<String, ItemFactory> customButtons;
    /**
     * Factories keyed by function name; they are never cleared, so registrations survive reloads,
     * and a later registration under the same key replaces the earlier one.
     */
    @Getter(AccessLevel.NONE)
    private Map<String, Function<MythicConfig, CustomMenuBindingFunction>> customMenuFunctions;
    @Getter(AccessLevel.NONE)
    private Map<String, Function<MythicConfig, CustomMenuButtonFunction>> customButtonFunctions;

    public MenuManager(MythicBukkit plugin) {
        super(plugin);
        // The maps are concurrent, so reads and writes from different threads need no outside
        // locking.
        this.customMenus = Maps.newConcurrentMap();
        this.customButtons = Maps.newConcurrentMap();
        this.customMenuFunctions = Maps.newConcurrentMap();
        this.customButtonFunctions = Maps.newConcurrentMap();
    }

    @Override
    public void load(MythicBukkit plugin) {

        // Create the built-in menus once
        if (this.mainMenu == null) {
            // The null check on mainMenu stands for all built-in menus, since they are created
            // together in one block; each receives this manager as well as the plugin.
            this.mainMenu = new MainMenu(plugin, this);
            this.configMenu = new ConfigMenu(plugin, this);

            // Browse
            this.itemBrowseMenu = new ItemBrowseMenu(plugin, this);

            // Editors
            this.itemEditorMenu = new ItemEditorMenu(plugin, this);
            this.piercingWeaponComponentMenu = new PiercingWeaponComponentMenu(plugin, this);
            this.attackRangeComponentMenu = new AttackRangeComponentMenu(plugin, this);
            this.consumableComponentMenu = new ConsumableComponentMenu(plugin, this);
            this.foodComponentMenu = new FoodComponentMenu(plugin, this);
            this.useCooldownComponentMenu = new UseCooldownComponentMenu(plugin, this);
            this.equippableComponentMenu = new EquippableComponentMenu(plugin, this);
            this.weaponComponentMenu = new WeaponComponentMenu(plugin, this);

            // Mobs
            this.mobBrowseMenu = new MobBrowseMenu(plugin, this);
            this.mobEditorMenu = new MobEditorMenu(plugin, this);

            // Spawners
            this.spawnerBrowseMenu = new SpawnerBrowseMenu(plugin, this);
            this.spawnerEditorMenu = new SpawnerEditorMenu(plugin, this);
        }
        // Runs on every load, first or later, so the built-in menus are refreshed in place without
        // being recreated.
        mainMenu.reload();
        configMenu.reload();

        // Browse
        this.itemBrowseMenu.reload();

        // Editors
        this.itemEditorMenu.reload();
        this.piercingWeaponComponentMenu.reload();
        this.attackRangeComponentMenu.reload();
        this.consumableComponentMenu.reload();
        this.foodComponentMenu.reload();
        this.useCooldownComponentMenu.reload();
        this.equippableComponentMenu.reload();
        this.weaponComponentMenu.reload();

        // Mobs
        this.mobBrowseMenu.reload();
        this.mobEditorMenu.reload();

        // Spawners
        this.spawnerBrowseMenu.reload();
        this.spawnerEditorMenu.reload();

        // Run after loading has finished
        getPlugin().getClock().queueAfterLoad(() -> {
            // Created only after loading finishes rather than with the other menus, and rebuilt on
            // each load.
            this.colorPickerMenu = new ColorPickerMenu();

            // Custom menus
            loadCustomMenus();
        });
    }

    /**
     * Nothing is torn down here; the built-in menus are kept and reused by the next load.
     */
    @Override
    public void unload() {
        // One-time load
    }

    /**
     * Order matters: the map is emptied first, then MythicMenusPreLoadEvent fires, then every menu
     * key from every file is registered, and only after that is each menu reloaded, so all menus
     * exist before the first one reloads.
     */
    private void loadCustomMenus() {
        this.customMenus.clear();

        // Fire pre-load event
        Events.call(new MythicMenusPreLoadEvent(this.plugin, this));

        // Register custom menus
        var configFiles = getPlugin().getPackManager().getConfigFiles(ConfigFileType.MENU);
        for (PackExecutor.ConfigFile configFile : configFiles) {
            // Reads the top-level keys of the file (empty path), each naming one menu; the raw
            // cast turns the node list into a set of strings.
            for (String key : (Set<String>) (Set) Property.NodeList(plugin, configFile.file(), "").get()) {
                registerCustomMenu(configFile.pack(), configFile.file(), key);
            }
        }

        // Load custom menus
        customMenus.values().forEach(ReloadableMenu::reload);
    }

    /**
     * Builds a MenuProp for the key inside the given file and wraps it in a CustomPlayerMenu bound
     * to the pack that supplied the file.
     */
    private void registerCustomMenu(Pack pack, File file, String key) {

        // Ignore already loaded menus
        if (customMenus.containsKey(key)) {
            // The first file to define a key wins and a later one is skipped silently, e.g. two
            // packs both defining "Shop" keep only the one the pack manager listed first.
            return;
        }

        // Load menu
        MenuProp prop = new MenuProp(plugin, file, key, null);
        CustomPlayerMenu customMenu = new CustomPlayerMenu(plugin, this, pack, file, key, prop);
        this.customMenus.put(key, customMenu);
    }

    /**
     * Returns the map's live key view, not a copy, so its contents change when menus are cleared
     * and re-registered.
     */
    public Collection<String> getAvailableMenuNames() {
        return this.customMenus.keySet();
    }

    /**
     * Empty when no custom menu has that key, including while the after-load pass has cleared the
     * map and not yet refilled it.
     */
    public Optional<CustomMenu> getMenu(String key) {
        return Optional.ofNullable(this.customMenus.get(key));
    }

    /**
     * Looks up the factory for key and applies it to config. The result is empty both when no
     * factory is registered and when the factory itself returns null; the button lookup below
     * works the same way on its own map.
     */
    public Optional<CustomMenuBindingFunction> getMenuBindingFunction(String key, MythicConfig config) {
        var function = this.customMenuFunctions.get(key);
        if (function == null) return Optional.empty();
        return Optional.ofNullable(function.apply(config));
    }

    public Optional<CustomMenuButtonFunction> getMenuButtonFunction(String key, MythicConfig config) {
        var function = this.customButtonFunctions.get(key);
        if (function == null) return Optional.empty();
        return Optional.ofNullable(function.apply(config));
    }

    /**
     * Maps every alias in keys to the same factory, overwriting any earlier factory under those
     * aliases.
     */
    public void registerCustomMenuFunction(String[] keys, Function<MythicConfig, CustomMenuBindingFunction> function) {
        for (String key : keys) {
            this.customMenuFunctions.put(key, function);
        }
    }

    public void registerCustomMenuFunction(String key, Function<MythicConfig, CustomMenuBindingFunction> function) {
        this.customMenuFunctions.put(key, function);
    }

    /**
     * Same alias handling as for menu functions, but into the separate button map, so a menu
     * function and a button function may share a name.
     */
    public void registerCustomButtonFunction(String[] keys, Function<MythicConfig, CustomMenuButtonFunction> function) {
        for (String key : keys) {
            this.customButtonFunctions.put(key, function);
        }
    }

    public void registerCustomButtonFunction(String key, Function<MythicConfig, CustomMenuButtonFunction> function) {
        this.customButtonFunctions.put(key, function);
    }
}
