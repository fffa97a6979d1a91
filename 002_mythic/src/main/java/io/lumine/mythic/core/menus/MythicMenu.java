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

/**
 * Shared base for MythicMobs menus that adds configuration-driven features on
 * top of {@link ReloadableMenu}.
 *
 * <p>
 * {@code MythicMenu} keeps stable menu services available to concrete menu
 * classes and provides helpers for conditional menu sharing, Crucible UI
 * elements, placeholder-backed titles, icon properties, and menu sounds.
 *
 * @param <T> menu context type, usually {@code Player} or {@code PlayerData}
 */
public abstract class MythicMenu<T> extends ReloadableMenu<T> {
    private static final String CONDITIONAL_KEY = "Conditional";
    private static final String OVERRIDES_KEY = "Overrides";

    /** Sound played for generic MythicMobs menu button clicks. */
    public static final StringProp MENU_CLICK_SOUND = Property.String(Scope.CONFIG_GENERAL, "Menus.ButtonClick.Sound", "item.armor.equip_turtle");
    /** Pitch used for generic MythicMobs menu button clicks. */
    public static final DoubleProp MENU_CLICK_PITCH = Property.Double(Scope.CONFIG_GENERAL, "Menus.ButtonClick.Pitch", 2.0);
    /** Volume used for generic MythicMobs menu button clicks. */
    public static final DoubleProp MENU_CLICK_VOLUME = Property.Double(Scope.CONFIG_GENERAL, "Menus.ButtonClick.Volume", 0.4);

    /** Active MythicBukkit runtime for menu services and configuration access. */
    @Getter
    protected MythicBukkit plugin;
    /** Menu manager that owns this menu. */
    @Getter
    protected MenuManager menuManager;
    /** Resource pack associated with configured menu elements, when available. */
    protected final Pack menuPack;
    /** Backing menu config used to evaluate shared and conditional settings. */
    protected final MythicConfig menuConfig;

    /**
     * Creates a menu from a bundled menu resource without an external resource pack.
     *
     * @param core active MythicBukkit runtime
     * @param manager menu manager that owns menu lifecycle services
     * @param resourcePath classpath resource path for the menu property definition
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, String resourcePath) {
        // The resource is read through the plugin class and parsed under the "Menu" key. With no
        // pack or config, the shared policy and UI element steps are skipped.
        this(core, manager, new MenuProp(core, core.getPropertyFileInternal(core.getClass().getResourceAsStream(resourcePath)), "Menu", null), null, null);
    }

    /**
     * Creates a menu from an already loaded menu property template.
     *
     * @param core active MythicBukkit runtime
     * @param manager menu manager that owns menu lifecycle services
     * @param prop parsed menu property template
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, MenuProp prop) {
        this(core, manager, prop, null, null);
    }

    /**
     * Creates a menu from a bundled menu resource and controls when generated
     * menu instances should be built.
     *
     * @param core active MythicBukkit runtime
     * @param manager menu manager that owns menu lifecycle services
     * @param resourcePath classpath resource path for the menu property definition
     * @param isDynamic whether new instances should be built when opened instead of reused
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, String resourcePath, boolean isDynamic) {
        this(core, manager, new MenuProp(core, core.getPropertyFileInternal(core.getClass().getResourceAsStream(resourcePath)), "Menu", null), null, null, isDynamic);
    }

    /**
     * Creates a menu from a loaded menu property template, optionally using
     * configured Crucible UI elements from a resource pack.
     *
     * @param core active MythicBukkit runtime
     * @param manager menu manager that owns menu lifecycle services
     * @param pack resource pack providing configured UI elements, or null
     * @param prop parsed menu property template
     * @param config menu configuration used for shared and conditional behavior
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, Pack pack, MenuProp prop, MythicConfig config) {
        this(core, manager, prop, pack, config, false);
    }

    /**
     * Creates a menu from a loaded menu property template, optionally using
     * configured Crucible UI elements from a resource pack.
     *
     * @param core active MythicBukkit runtime
     * @param manager menu manager that owns menu lifecycle services
     * @param prop parsed menu property template
     * @param pack resource pack providing configured UI elements, or null
     * @param config menu configuration used for shared and conditional behavior
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, MenuProp prop, Pack pack, MythicConfig config) {
        this(core, manager, prop, pack, config, false);
    }

    /**
     * Creates a configured menu and controls when generated menu instances
     * should be built.
     *
     * @param core active MythicBukkit runtime
     * @param manager menu manager that owns menu lifecycle services
     * @param pack resource pack providing configured UI elements, or null
     * @param prop parsed menu property template
     * @param config menu configuration used for shared and conditional behavior
     * @param isDynamic whether new instances should be built when opened instead of reused
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, Pack pack, MenuProp prop, MythicConfig config,
            boolean isDynamic) {
        // This constructor only reorders the pack and prop arguments and delegates.
        this(core, manager, prop, pack, config, isDynamic);
    }

    /**
     * Creates a configured menu with explicit refresh and build behavior.
     *
     * @param core active MythicBukkit runtime
     * @param manager menu manager that owns menu lifecycle services
     * @param prop parsed menu property template
     * @param pack resource pack providing configured UI elements, or null
     * @param config menu configuration used for shared and conditional behavior
     * @param isDynamic whether new instances should be built when opened instead of reused
     */
    public MythicMenu(MythicBukkit core, MenuManager manager, MenuProp prop, Pack pack, MythicConfig config,
            boolean isDynamic) {
        super(prop, isDynamic);
        this.plugin = core;
        this.menuManager = manager;

        this.menuPack = pack;
        this.menuConfig = config;

        // Without a config, no shared policy or UI elements are applied, and build behaviour stays
        // as the superclass set it.
        if (config != null) {
            // Check if we should rebuild on open, or it's the same for every player
            this.configureSharedBuildPolicy(config);

            // RP Features
            this.registerConfiguredUiElements(pack, config);
        }
    }

    /**
     * Applies configured title and icon customization after a generic menu builder
     * is created.
     *
     * @param builder generic editable menu builder
     * @return supplied builder after customization
     */
    protected EditableMenuBuilder<T> applyCustomStuff(EditableMenuBuilder<T> builder) {
        // The title is wrapped before icons are configured.
        builder = this.applyPlaceholderTitle(builder);

        // Cheat a bit to get more config options
        builder.getIcons().values().forEach(icon -> {
            // Each icon's raw section is wrapped so the MythicConfig accessors used by the icon
            // helpers work on it.
            MythicConfig conf = new MythicConfigImpl(icon.getConfigurationSection());
            this.configureConfiguredIcon(icon.getBuilder(), conf);
        });

        return builder;
    }

    /**
     * Adds default previous/next page click handlers when those buttons exist.
     *
     * @param builder generic editable menu builder
     * @return supplied builder after page navigation handlers are configured
     */
    public EditableMenuBuilder<T> addPageButtons(EditableMenuBuilder<T> builder) {
        // Next
        builder.getIcon("NEXT_PAGE").ifPresent(
                icon -> icon.getBuilder()
                    .click((s, player) -> {
                        // Page turns always play this fixed sound at volume 1 and pitch 1, not the
                        // configured menu click sound.
                        player.playSound(player.getLocation(), "item.book.page_turn", 1, 1);
                        this.nextPage(player);
                    })
        );

        // Previous
        builder.getIcon("PREVIOUS_PAGE").ifPresent(
                icon -> icon.getBuilder()
                    .click((s, player) -> {
                        player.playSound(player.getLocation(), "item.book.page_turn", 1, 1);
                        this.previousPage(player);
                    })
        );

        return builder;
    }

    /**
     * Plays the configured MythicBukkit generic menu click sound for a player.
     *
     * @param player player receiving the sound
     */
    public final void playMenuClick(Player player) {
        // Values come from general config and default to volume 0.4 and pitch 2.0. They are
        // narrowed to float for the playSound call.
        double volume = (double) MENU_CLICK_VOLUME.get();
        double pitch = (double) MENU_CLICK_PITCH.get();
        player.playSound(player.getLocation(), MENU_CLICK_SOUND.get(), (float) volume, (float) pitch);
    }

    /**
     * Marks the menu as dynamic when it is not shared; menus with conditional
     * icon overrides are not shared by default.
     */
    protected final void configureSharedBuildPolicy(MythicConfig config) {
        boolean includeDefaultShared = !this.hasConditionalOverrides(config);
        // Menus are shared by default, unless the menu config has a Conditional or Overrides key,
        // in which case the default flips to not shared. An explicit Shared value wins either way.
        // Not shared means the menu is rebuilt on each open.
        if (!config.getBoolean("Shared", includeDefaultShared)) {
            this.setBuildOnOpen();
        }
    }

    /**
     * Registers any configured Crucible UI elements declared by the menu.
     */
    protected final void registerConfiguredUiElements(Pack pack, MythicConfig config) {
        // UI elements are registered only when both a pack and Crucible support are present.
        // Otherwise Menu.UIElements is ignored without notice.
        if (pack != null && MythicBukkit.inst().getCompatibility().getCrucible().isPresent()) {
            if (!config.contains("Menu.UIElements")) {
                return;
            }

            CrucibleSupport compat = (CrucibleSupport) MythicBukkit.inst().getCompatibility().getCrucible().get();
            // Menu.UIElements may be a list or a single string. Each value is parsed as one line
            // config describing a font image.
            if (config.isList("Menu.UIElements")) {
                for (String el : config.getStringList("Menu.UIElements")) {
                    MythicLineConfigImpl mlc = new MythicLineConfigImpl(el);
                    compat.addFontImageToGeneration(pack, new CrucibleSupport.FontGenerationDef(mlc));
                }
            } else {
                String el = config.getString("Menu.UIElements");
                MythicLineConfigImpl mlc = new MythicLineConfigImpl(el);
                compat.addFontImageToGeneration(pack, new CrucibleSupport.FontGenerationDef(mlc));
            }
        }
    }

    /**
     * Replaces a static title builder with a placeholder-aware title builder.
     *
     * @param builder generic editable menu builder
     * @return supplied builder after its title has been wrapped
     */
    protected final EditableMenuBuilder<T> applyPlaceholderTitle(EditableMenuBuilder<T> builder) {
        // The existing title function is called with a null context only to read the raw title
        // template. The function it is replaced with below must therefore never be called to
        // recover that template again.
        String display = builder.getBuilder().getTitleFunc().apply(null);
        PlaceholderString placeholder = PlaceholderString.of(display);
        if (placeholder.isStatic()) {
            String output = placeholder.get();
            builder.getBuilder().title((x) -> output);
        } else {
            // Non-static titles are resolved per viewer on every build. When the context yields no
            // profile, the raw template text is shown with its placeholders left in place.
            builder.getBuilder().title((x) -> {
                PlayerData data = this.resolvePlaceholderProfile(x);
                return data != null ? placeholder.get(data) : display;
            });
        }
        return builder;
    }

    /**
     * Applies conditional icon overrides from config and then applies the base
     * icon contents.
     */
    protected final void applyConditionalIconOverrides(IconBuilder<T> builder, MythicConfig config,
            BiConsumer<IconBuilder<T>, MythicConfig> applier) {
        if (this.hasConditionalOverrides(config)) {
            // Override results depend on the viewer, so any icon with conditional entries forces
            // the whole menu to rebuild on open, whatever Shared says.
            this.setBuildOnOpen();

            try {
                for (MythicConfig entry : this.getConditionalEntries(config)) {
                    List<String> conditionsRaw = new ArrayList<>();
                    // ClickConditions takes precedence over Conditions, and only one of the two is
                    // ever read. A value that is not a list is read as a single condition string,
                    // and a blank single value is dropped.
                    if (entry.contains("ClickConditions")) {
                        conditionsRaw.addAll(entry.getStringList("ClickConditions"));
                        if (conditionsRaw.isEmpty()) {
                            String single = entry.getString("ClickConditions");
                            if (single != null && !single.isBlank()) {
                                conditionsRaw.add(single);
                            }
                        }
                    } else if (entry.contains("Conditions")) {
                        conditionsRaw.addAll(entry.getStringList("Conditions"));
                        if (conditionsRaw.isEmpty()) {
                            String single = entry.getString("Conditions");
                            if (single != null && !single.isBlank()) {
                                conditionsRaw.add(single);
                            }
                        }
                    }

                    // Compile conditions once per config entry to avoid re-instantiation on every bind/click.
                    List<SkillCondition> compiledConditions = MythicBukkit.inst().getSkillManager()
                            .getConditions(conditionsRaw);

                    // All compiled conditions must pass, and the loop stops at the first failure.
                    // An entry with no conditions always passes, so its override always applies.
                    builder.conditionalOverride((s, p) -> {
                        for (SkillCondition c : compiledConditions) {
                            if (!c.evaluateEntity(BukkitAdapter.adapt(p))) {
                                return false;
                            }
                        }
                        return true;
                    }, iconBuilder -> applier.accept(iconBuilder, entry));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Base contents are applied last and unconditionally, after every override has been
        // registered on the builder.
        applier.accept(builder, config);
    }

    private List<MythicConfig> getConditionalEntries(MythicConfig config) {
        List<MythicConfig> entries = new ArrayList<>();
        // List forms of both keys are merged, with Conditional entries first. The single-section
        // forms are consulted only when both keys yield no list entries.
        entries.addAll(config.getConfigurationList(CONDITIONAL_KEY));
        entries.addAll(config.getConfigurationList(OVERRIDES_KEY));

        if (!entries.isEmpty()) {
            return entries;
        }

        // When both keys are single sections, only Conditional is used and Overrides is ignored.
        if (config.isConfigurationSection(CONDITIONAL_KEY)) {
            return List.of(config.getNestedConfig(CONDITIONAL_KEY));
        }

        if (config.isConfigurationSection(OVERRIDES_KEY)) {
            return List.of(config.getNestedConfig(OVERRIDES_KEY));
        }

        return List.of();
    }

    private boolean hasConditionalOverrides(MythicConfig config) {
        // Any set value counts, even one that yields no entries. Such a value still turns off
        // sharing and forces a rebuild on open.
        return config.isSet(CONDITIONAL_KEY) || config.isSet(OVERRIDES_KEY);
    }

    /**
     * Applies menu configuration to a single icon builder.
     *
     * @param builder generic icon builder being configured
     * @param config icon configuration
     */
    protected void configureConfiguredIcon(IconBuilder<T> builder, MythicConfig config) {
        this.applyConditionalIconOverrides(builder, config, this::applyConfiguredIconContents);
    }

    /**
     * Applies configured icon contents after any matching conditional overrides
     * have been applied.
     *
     * @param builder generic icon builder being configured
     * @param config icon configuration
     */
    protected void applyConfiguredIconContents(IconBuilder<T> builder, MythicConfig config) {
        this.applyConfiguredIconVisuals(builder, config, this.menuPack);
    }

    /**
     * Resolves placeholder profile data for title, name, or lore builders.
     */
    protected PlayerData resolvePlaceholderProfile(T x) {
        if (x instanceof Player player) {
            // A Player is resolved through the player manager and a PlayerData is used as-is. Any
            // other context gives null, which makes callers show raw text.
            return this.getPlugin().getPlayerManager().getProfile(player);
        } else if (x instanceof PlayerData data) {
            return data;
        }

        return null;
    }

    /**
     * Applies visual icon properties common to config-driven menu buttons.
     */
    protected final void applyConfiguredIconVisuals(IconBuilder<T> builder, MythicConfig config, Pack pack) {
        // Material
        try {
            // The name is upper-cased, so "diamond" matches DIAMOND. A missing value defaults to
            // PAPER, and an unknown name falls back to PAPER instead of failing the icon.
            Material material = Material.valueOf(config.getString("Material", "PAPER").toUpperCase());
            builder.material(material);
        } catch (Throwable t) {
            builder.material(Material.PAPER);
        }

        // Name
        if (config.isSet("Display")) {
            String display = config.getString("Display");
            PlaceholderString placeholder = PlaceholderString.of(display);
            if (placeholder.isStatic()) {
                String output = placeholder.get();
                builder.name((x) -> output);
            } else {
                builder.name((x) -> {
                    PlayerData data = this.resolvePlaceholderProfile(x);
                    return data != null ? placeholder.get(data) : display;
                });
            }
        }

        // Lore
        if (config.isSet("Lore")) {
            List<String> iconLore = config.getStringList("Lore");

            // Pre-parse each line into a PlaceholderString once
            final int loreSize = iconLore.size();
            List<PlaceholderString> placeholderedLore = new ArrayList<>(loreSize);
            boolean hasDynamicPlaceholder = false;
            for (String line : iconLore) {
                PlaceholderString phl = PlaceholderString.of(line);
                placeholderedLore.add(phl);
                if (!phl.isStatic()) {
                    hasDynamicPlaceholder = true;
                }
            }

            if (!hasDynamicPlaceholder) {
                // Static lore can be reused directly across all binds/render passes.
                List<String> staticLore = List.copyOf(iconLore);
                builder.lore((x) -> staticLore);
            } else {
                builder.lore((x) -> {
                    PlayerData data = this.resolvePlaceholderProfile(x);
                    if (data == null) {
                        // Return copy of raw list if no data
                        return new ArrayList<>(iconLore);
                    }

                    // Reuse pre-parsed placeholders with player context
                    List<String> lore = new ArrayList<>(loreSize);
                    // Lines are parsed once at configuration time. Each render only substitutes
                    // the viewer's data, and output order matches the configured order.
                    for (PlaceholderString phl : placeholderedLore) {
                        lore.add(phl.get(data));
                    }
                    return lore;
                });
            }
        }

        // Resource Pack
        if (config.isSet("Model")) {
            // A numeric Model is treated as the old-style model number. Any other value is treated
            // as an item model key.
            if (!config.isInt("Model")) {
                // New style models, items generated by Crucible
                String key = config.getString("Model");
                // Crucible generation is used only when a pack is present, Crucible support is
                // available, and it is implicitly generating. Otherwise the key is used directly.
                if (pack != null && MythicBukkit.inst().getCompatibility().getCrucible().isPresent() && ((CrucibleSupport) MythicBukkit.inst().getCompatibility().getCrucible().get()).isImplicitlyGenerating()) {
                    CrucibleSupport.ItemGenerationFeedback feedback = ((CrucibleSupport) MythicBukkit.inst()
                            .getCompatibility()
                            .getCrucible()
                            .get())
                            .addItemToGeneration(pack, key);
                    // When generation gives back no item model, the icon's item model is left
                    // unset.
                    feedback.getItemModel().ifPresent(builder::itemModel);
                } else {
                    // A key without a namespace gets "minecraft:", so "stone" becomes
                    // "minecraft:stone".
                    if (!key.contains(":")) key = "minecraft:" + key;
                    builder.itemModel(NamespacedKey.fromString(key));
                }
            } else {
                // Old style model
                builder.model(config.getInt("Model", 0));
            }
        }
    }
}
