/*
 * Base for menus built from config menu definitions. It adds placeholder-aware titles, names and
 * lore, per-player conditional icon overrides, page buttons, a configurable click sound and
 * optional font-image and item-model generation for packs. Every constructor funnels into the last
 * one, which hands the MenuProp to ReloadableMenu. When a menu config is given, that constructor
 * also decides whether the menu is shared or rebuilt on open and queues its UI elements.
 * applyCustomStuff swaps in the placeholder title and runs each icon's config through
 * configureConfiguredIcon, applyConditionalIconOverrides and finally applyConfiguredIconVisuals,
 * and any override section switches the menu to build on open.
 */
package io.lumine.mythic.core.menus;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.DoubleProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.ReloadableMenu;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

public abstract class MythicMenu<T> extends ReloadableMenu<T> {
    /**
     * Keys whose presence marks conditional overrides; both spellings are accepted and handled
     * alike.
     */
    private static final String CONDITIONAL_KEY = "Conditional";
    private static final String OVERRIDES_KEY = "Overrides";

    /**
     * Read from the general config on each playMenuClick call; defaults are the given sound name,
     * pitch 2.0 and volume 0.4.
     */
    public static final StringProp MENU_CLICK_SOUND = Property.String(Scope.CONFIG_GENERAL, "Menus.ButtonClick.Sound", "item.armor.equip_turtle");
    public static final DoubleProp MENU_CLICK_PITCH = Property.Double(Scope.CONFIG_GENERAL, "Menus.ButtonClick.Pitch", 2.0D);
    public static final DoubleProp MENU_CLICK_VOLUME = Property.Double(Scope.CONFIG_GENERAL, "Menus.ButtonClick.Volume", 0.4D);

    @Getter
    protected MythicBukkit plugin;
    @Getter
    protected MenuManager menuManager;

    /**
     * Null for menus built from a bundled resource; UI element and pack-based model generation are
     * skipped without it.
     */
    protected final Pack menuPack;
    protected final MythicConfig menuConfig;

    /**
     * Loads menuFile from the plugin class's classpath and reads its "Menu" section; no menu
     * config is kept, so the shared policy and UI elements are not applied.
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, String menuFile) {
        this(core, manager, new MenuProp(core, core.getPropertyFileInternal(core.getClass().getResourceAsStream(menuFile)), "Menu", null));
    }

    public MythicMenu(MythicBukkit core, MenuManager manager, MenuProp menuProp) {
        this(core, manager, menuProp, null, null);
    }

    public MythicMenu(MythicBukkit core, MenuManager manager, String menuFile, boolean buildOnOpen) {
        this(core, manager, new MenuProp(core, core.getPropertyFileInternal(core.getClass().getResourceAsStream(menuFile)), "Menu", null), null, null, buildOnOpen);
    }

    /**
     * This overload and the next take pack and menuProp in opposite orders but behave the same;
     * both leave buildOnOpen false.
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, Pack pack, MenuProp menuProp, MythicConfig menuConfig) {
        this(core, manager, menuProp, pack, menuConfig, false);
    }

    public MythicMenu(MythicBukkit core, MenuManager manager, MenuProp menuProp, Pack pack, MythicConfig menuConfig) {
        this(core, manager, menuProp, pack, menuConfig, false);
    }

    public MythicMenu(MythicBukkit core, MenuManager manager, Pack pack, MenuProp menuProp, MythicConfig menuConfig, boolean buildOnOpen) {
        this(core, manager, menuProp, pack, menuConfig, buildOnOpen);
    }

    /**
     * The caller's buildOnOpen is only a starting value: configureSharedBuildPolicy can still
     * switch it on, but nothing here switches it off.
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, MenuProp menuProp, Pack pack, MythicConfig menuConfig, boolean buildOnOpen) {
        super(menuProp, buildOnOpen);
        this.plugin = core;
        this.menuManager = manager;
        this.menuPack = pack;
        this.menuConfig = menuConfig;

        // Without a menu config both steps are skipped, leaving the menu as ReloadableMenu set it
        // up.
        if (menuConfig != null) {
            configureSharedBuildPolicy(menuConfig);
            registerConfiguredUiElements(pack, menuConfig);
        }
    }

    /**
     * The title is replaced first, then each icon's own configuration section is wrapped as a
     * MythicConfig and handed to configureConfiguredIcon, which subclasses can override.
     */
    protected EditableMenuBuilder<T> applyCustomStuff(EditableMenuBuilder<T> builder) {
        builder = applyPlaceholderTitle(builder);
        builder.getIcons().values().forEach(icon -> {
            MythicConfig config = new MythicConfigImpl(icon.getConfigurationSection());
            configureConfiguredIcon(icon.getBuilder(), config);
        });
        return builder;
    }

    /**
     * Attaches page-turn clicks only to icons named NEXT_PAGE or PREVIOUS_PAGE; a menu lacking
     * either icon simply has no such button. Each click plays the book page-turn sound at volume
     * and pitch 1 before changing page.
     */
    public EditableMenuBuilder<T> addPageButtons(EditableMenuBuilder<T> builder) {
        builder.getIcon("NEXT_PAGE").ifPresent(icon -> icon.getBuilder().click((profile, player) -> {
            player.playSound(player.getLocation(), "item.book.page_turn", 1F, 1F);
            nextPage(player);
        }));
        builder.getIcon("PREVIOUS_PAGE").ifPresent(icon -> icon.getBuilder().click((profile, player) -> {
            player.playSound(player.getLocation(), "item.book.page_turn", 1F, 1F);
            previousPage(player);
        }));
        return builder;
    }

    /**
     * The values are cast to float because playSound takes float volume and pitch; with defaults
     * that gives 0.4 and 2.0.
     */
    public final void playMenuClick(Player player) {
        double volume = MENU_CLICK_VOLUME.get();
        double pitch = MENU_CLICK_PITCH.get();
        player.playSound(player.getLocation(), MENU_CLICK_SOUND.get(), (float) volume, (float) pitch);
    }

    protected final void configureSharedBuildPolicy(MythicConfig menuConfig) {
        // "Shared" defaults to true unless the menu config itself has a Conditional or Overrides
        // key. A menu with Overrides and no Shared line defaults to false and is set to build on
        // open, while writing Shared: true keeps it shared despite the overrides.
        boolean defaultValue = !hasConditionalOverrides(menuConfig);
        if (!menuConfig.getBoolean("Shared", defaultValue)) {
            setBuildOnOpen();
        }
    }

    protected final void registerConfiguredUiElements(Pack pack, MythicConfig menuConfig) {
        // Needs both a pack and the compatibility hook returned by getCrucible(); if either is
        // missing, or there is no Menu.UIElements key, nothing is queued.
        if (pack == null || !MythicBukkit.inst().getCompatibility().getCrucible().isPresent()) return;
        if (!menuConfig.contains("Menu.UIElements")) return;

        CrucibleSupport crucible = MythicBukkit.inst().getCompatibility().getCrucible().get();
        // A list gives one generation definition per line, each parsed as a line config; otherwise
        // the value is read as one string and queued the same way.
        if (menuConfig.isList("Menu.UIElements")) {
            for (String line : menuConfig.getStringList("Menu.UIElements")) {
                MythicLineConfigImpl mlc = new MythicLineConfigImpl(line);
                crucible.addFontImageToGeneration(pack, new CrucibleSupport.FontGenerationDef(mlc));
            }
            return;
        }

        String line = menuConfig.getString("Menu.UIElements");
        MythicLineConfigImpl mlc = new MythicLineConfigImpl(line);
        crucible.addFontImageToGeneration(pack, new CrucibleSupport.FontGenerationDef(mlc));
    }

    protected final EditableMenuBuilder<T> applyPlaceholderTitle(EditableMenuBuilder<T> builder) {
        // Captures the current title by calling its function with a null input, so that function
        // must accept null; the result becomes both the placeholder template and the fallback.
        final String display = builder.getBuilder().getTitleFunc().apply(null);
        PlaceholderString placeholder = PlaceholderString.of(display);
        builder.getBuilder().title(input -> {
            PlayerData profile = resolvePlaceholderProfile(input);
            // With no player profile behind the input, the raw title is shown with its
            // placeholders unresolved.
            return profile != null ? placeholder.get(profile) : display;
        });
        return builder;
    }

    /**
     * When the icon has overrides, the menu is switched to build on open and each entry registers
     * a predicate plus an applier for that entry's config. The base applier always runs last on
     * the icon's own config. One failing entry is printed and ends the loop, but overrides
     * registered before it stay and the base contents are still applied.
     */
    protected final void applyConditionalIconOverrides(IconBuilder<T> iconBuilder, MythicConfig config, BiConsumer<IconBuilder<T>, MythicConfig> applier) {
        if (hasConditionalOverrides(config)) {
            setBuildOnOpen();
            try {
                for (MythicConfig mapConfig : getConditionalEntries(config)) {
                    List<String> conditionLines = new ArrayList<>();
                    // ClickConditions wins over Conditions. When the key holds a single string
                    // instead of a list, that string is used as one line, while a blank string
                    // gives no condition.
                    if (mapConfig.contains("ClickConditions")) {
                        conditionLines.addAll(mapConfig.getStringList("ClickConditions"));
                        if (conditionLines.isEmpty()) {
                            String single = mapConfig.getString("ClickConditions");
                            if (single != null && !single.isBlank()) conditionLines.add(single);
                        }
                    } else if (mapConfig.contains("Conditions")) {
                        conditionLines.addAll(mapConfig.getStringList("Conditions"));
                        if (conditionLines.isEmpty()) {
                            String single = mapConfig.getString("Conditions");
                            if (single != null && !single.isBlank()) conditionLines.add(single);
                        }
                    }
                    // Parsed once when the icon is configured, not on every open.
                    List<SkillCondition> conditions = MythicBukkit.inst().getSkillManager().getConditions(conditionLines);
                    // The predicate passes only if every condition holds for the player, so an
                    // entry with no conditions always passes.
                    iconBuilder.conditionalOverride((state, player) -> {
                        for (SkillCondition condition : conditions) {
                            if (!condition.evaluateEntity(BukkitAdapter.adapt(player))) {
                                return false;
                            }
                        }
                        return true;
                    }, conditionalIconBuilder -> applier.accept(conditionalIconBuilder, mapConfig));
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        applier.accept(iconBuilder, config);
    }

    /**
     * List entries under Conditional come first, then those under Overrides. Only when neither key
     * holds a list is a single section used, and Conditional wins there, so with sections under
     * both keys only Conditional applies.
     */
    private List<MythicConfig> getConditionalEntries(MythicConfig config) {
        ArrayList<MythicConfig> entries = new ArrayList<>();
        entries.addAll(config.getConfigurationList(CONDITIONAL_KEY));
        entries.addAll(config.getConfigurationList(OVERRIDES_KEY));
        if (!entries.isEmpty()) return entries;
        if (config.isConfigurationSection(CONDITIONAL_KEY)) return List.of(config.getNestedConfig(CONDITIONAL_KEY));
        if (config.isConfigurationSection(OVERRIDES_KEY)) return List.of(config.getNestedConfig(OVERRIDES_KEY));
        return List.of();
    }

    private boolean hasConditionalOverrides(MythicConfig config) {
        return config.isSet(CONDITIONAL_KEY) || config.isSet(OVERRIDES_KEY);
    }

    /**
     * Overriding applyConfiguredIconContents instead of this method keeps the override handling
     * and changes only what is drawn, for the base icon and for each override.
     */
    protected void configureConfiguredIcon(IconBuilder<T> iconBuilder, MythicConfig config) {
        applyConditionalIconOverrides(iconBuilder, config, this::applyConfiguredIconContents);
    }

    protected void applyConfiguredIconContents(IconBuilder<T> iconBuilder, MythicConfig config) {
        applyConfiguredIconVisuals(iconBuilder, config, menuPack);
    }

    /**
     * Null for any other input, including the null passed when capturing the title, which makes
     * callers fall back to raw text.
     */
    protected PlayerData resolvePlaceholderProfile(T input) {
        if (input instanceof Player player) return getPlugin().getPlayerManager().getProfile(player);
        if (input instanceof PlayerData profile) return profile;
        return null;
    }

    protected final void applyConfiguredIconVisuals(IconBuilder<T> iconBuilder, MythicConfig config, Pack pack) {
        try {
            // Material names are upper-cased, so "diamond_sword" becomes DIAMOND_SWORD; a missing
            // key gives PAPER.
            Material material = Material.valueOf(config.getString("Material", "PAPER").toUpperCase());
            iconBuilder.material(material);
        } catch (Throwable ex) {
            // An unknown material name falls back to PAPER instead of failing the icon.
            iconBuilder.material(Material.PAPER);
        }

        // Same fallback as the title: placeholders resolve against the player's profile, otherwise
        // the raw Display text is shown.
        if (config.isSet("Display")) {
            final String display = config.getString("Display");
            PlaceholderString placeholder = PlaceholderString.of(config.getString("Display"));
            iconBuilder.name(input -> {
                PlayerData profile = resolvePlaceholderProfile(input);
                return profile != null ? placeholder.get(profile) : display;
            });
        }
        if (config.isSet("Lore")) {
            final List<String> iconLore = config.getStringList("Lore");
            List<PlaceholderString> placeholderedLore = new ArrayList<>();
            for (String line : iconLore) {
                placeholderedLore.add(PlaceholderString.of(line));
            }
            iconBuilder.lore(input -> {
                PlayerData profile = resolvePlaceholderProfile(input);
                // Without a profile, a fresh copy of the raw lore is returned each time, so the
                // stored list is never handed out.
                if (profile == null) return new ArrayList<>(iconLore);
                List<String> lore = new ArrayList<>();
                for (PlaceholderString line : placeholderedLore) {
                    lore.add(line.get(profile));
                }
                return lore;
            });
        }
        // A non-integer Model is an item model key, and an integer one is a numeric model value.
        if (config.isSet("Model")) {
            if (!config.isInt("Model")) {
                String model = config.getString("Model");
                // When a pack is present and the compatibility hook generates implicitly, the
                // model name is queued for generation and only the item model it reports is
                // applied; if none is reported, the icon gets no model.
                if (pack != null && MythicBukkit.inst().getCompatibility().getCrucible().isPresent() && MythicBukkit.inst().getCompatibility().getCrucible().get().isImplicitlyGenerating()) {
                    CrucibleSupport.ItemGenerationFeedback generationFeedback = MythicBukkit.inst().getCompatibility().getCrucible().get().addItemToGeneration(pack, model);
                    generationFeedback.getItemModel().ifPresent(iconBuilder::itemModel);
                    return;
                }
                // Bare names get the minecraft namespace: "ruby" becomes "minecraft:ruby", while
                // "mypack:ruby" is kept as is.
                if (!model.contains(":")) {
                    model = "minecraft:" + model;
                }
                iconBuilder.itemModel(NamespacedKey.fromString(model));
                return;
            }
            // 0 is only the getInt fallback; this line is reached only when Model is set and is an
            // integer.
            iconBuilder.model(config.getInt("Model", 0));
        }
    }
}
