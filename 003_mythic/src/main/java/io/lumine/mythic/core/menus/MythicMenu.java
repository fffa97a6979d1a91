/*
 * Provides the base for configurable menus. Constructors take a MenuProp layout, an optional Pack
 * and an optional MythicConfig. When a config is given, they decide whether the built menu may be
 * shared and queue Crucible UI font images. Subclass build code calls applyCustomStuff, which
 * resolves the title placeholders and styles every icon. It also calls addPageButtons, which wires
 * paging. Icon config then flows through configureConfiguredIcon, applyConditionalIconOverrides,
 * applyConfiguredIconContents and applyConfiguredIconVisuals. The last of these sets material,
 * name, lore, model, flags, tooltip, glint and enchantments. Conditional overrides, or a false
 * "Shared" value, switch the menu to build-on-open through setBuildOnOpen.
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
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.ReloadableMenu;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;

public abstract class MythicMenu<T> extends ReloadableMenu<T> {
    /**
     * Config keys for per-icon or per-menu conditional override entries. Every check tests both
     * keys, and Conditional is read before Overrides.
     */
    private static final String CONDITIONAL_KEY = "Conditional";
    private static final String OVERRIDES_KEY = "Overrides";

    /**
     * Global SFX when a menu button is clicked; see {@code Menus.ButtonClick}.
     */
    public static final StringProp MENU_CLICK_SOUND = Property.String(Scope.CONFIG_GENERAL,
            "Menus.ButtonClick.Sound", "item.armor.equip_turtle");
    /**
     * Default volume for menu click SFX.
     */
    public static final DoubleProp MENU_CLICK_VOLUME = Property.Double(Scope.CONFIG_GENERAL,
            "Menus.ButtonClick.Volume", 0.4);
    /**
     * Default pitch for the menu click sound. It is read as a double and narrowed to float when
     * played.
     */
    public static final DoubleProp MENU_CLICK_PITCH = Property.Double(Scope.CONFIG_GENERAL,
            "Menus.ButtonClick.Pitch", 2.0);

    /**
     * The Lombok-generated getter is used by resolvePlaceholderProfile to reach the player
     * manager.
     */
    @Getter
    protected MythicBukkit plugin;
    @Getter
    protected MenuManager menuManager;

    /**
     * Null when a resource-path or MenuProp-only constructor is used. When null, model strings
     * skip Crucible generation and UI elements are not registered.
     */
    protected final Pack menuPack;
    /**
     * When null, the constructor skips both the shared-build policy and UI-element registration,
     * so the menu keeps the buildOnOpen value it was given.
     */
    protected final MythicConfig menuConfig;

    /**
     * The path is resolved against the plugin class, so a leading "/" makes it an absolute
     * classpath path. Pack and config are both null here.
     */
    public MythicMenu(MythicBukkit plugin, MenuManager menuManager, String menuConfig) {
    	this(plugin, menuManager, new MenuProp(plugin, plugin.getPropertyFileInternal(plugin.getClass().getResourceAsStream(menuConfig)), "Menu", null), null, null);
    }

    public MythicMenu(MythicBukkit plugin, MenuManager menuManager, MenuProp menuFile) {
    	this(plugin, menuManager, menuFile, null, null);
    }
    
    /**
     * Same as the resource constructor, but lets the caller choose build-on-open from the start.
     */
    public MythicMenu(MythicBukkit plugin, MenuManager menuManager, String menuConfig, boolean buildOnOpen) {
    	this(plugin, menuManager, new MenuProp(plugin, plugin.getPropertyFileInternal(plugin.getClass().getResourceAsStream(menuConfig)), "Menu", null), null, null, buildOnOpen);
    }

    /**
     * A Pack-first overload that only reorders its arguments and defaults buildOnOpen to false.
     */
    public MythicMenu(MythicBukkit plugin, MenuManager menuManager, Pack pack, MenuProp menuFile, MythicConfig menuConfig) {
        this(plugin, menuManager, menuFile, pack, menuConfig, false);
    }

    public MythicMenu(MythicBukkit plugin, MenuManager menuManager, MenuProp menuFile, Pack pack, MythicConfig menuConfig) {
        this(plugin, menuManager, menuFile, pack, menuConfig, false);
    }

    /**
     * Delegates to the MenuProp-first constructor, which every other constructor also ends in.
     */
    public MythicMenu(MythicBukkit plugin, MenuManager menuManager, Pack pack, MenuProp menuFile, MythicConfig menuConfig, boolean buildOnOpen) {
        this(plugin, menuManager, menuFile, pack, menuConfig, buildOnOpen);
    }

    public MythicMenu(MythicBukkit plugin, MenuManager menuManager, MenuProp menuFile, Pack pack, MythicConfig menuConfig, boolean buildOnOpen) {
        super(menuFile, buildOnOpen);
        this.plugin = plugin;
        this.menuManager = menuManager;

        this.menuPack = pack;
        this.menuConfig = menuConfig;

        // The shared policy can only ever turn build-on-open on; it never clears a buildOnOpen of
        // true passed in by a caller.
        if (menuConfig != null) {
            configureSharedBuildPolicy(menuConfig);
            registerConfiguredUiElements(pack, menuConfig);
        }
    }

    /* Utilities */
    protected EditableMenuBuilder<T> applyCustomStuff(EditableMenuBuilder<T> builder) {
        // Resolves the title first, then styles each icon. Each icon's raw configuration section
        // is wrapped in MythicConfigImpl before it is applied. If any icon has conditional
        // overrides, applying it calls setBuildOnOpen.
        builder = applyPlaceholderTitle(builder);

        builder.getIcons().values().forEach(icon -> {
            MythicConfig config = new MythicConfigImpl(icon.getConfigurationSection());
            configureConfiguredIcon(icon.getBuilder(), config);
        });

        return builder;
    }
    
    /**
     * Icons missing from the layout are skipped. The page-turn sound plays before the page
     * changes, and the same builder is returned for chaining.
     */
    public EditableMenuBuilder<T> addPageButtons(EditableMenuBuilder<T> builder) {
    	// Next Page
    	builder.getIcon("NEXT_PAGE").ifPresent(current -> {
    		current.getBuilder().click((in, pl) -> {
    			pl.playSound(pl.getLocation(), "item.book.page_turn", 1, 1);
    			nextPage(pl);
    		});
    	});
    	
    	// Previous Page
    	builder.getIcon("PREVIOUS_PAGE").ifPresent(current -> {
    		current.getBuilder().click((in, pl) -> {
    			pl.playSound(pl.getLocation(), "item.book.page_turn", 1, 1);
    			previousPage(pl);
    		});
    	});
    	
    	return builder;
    }

    /**
     * Plays the configurable menu button click sound for the player.
     * <p>
     * Volume and pitch come from {@link #MENU_CLICK_VOLUME} / {@link #MENU_CLICK_PITCH} ({@code Menus.ButtonClick}).
     */
    public final void playMenuClick(Player player) {
        // Read on every call. Both values are narrowed to float because playSound takes float
        // volume and pitch.
        double vol = MENU_CLICK_VOLUME.get().doubleValue();
        double pitch = MENU_CLICK_PITCH.get().doubleValue();
        player.playSound(player.getLocation(), MENU_CLICK_SOUND.get(), (float) vol, (float) pitch);
    }

    /**
     * "Shared" defaults to true unless the menu config sets Conditional or Overrides at its top
     * level. Any false result, whether explicit or defaulted, calls setBuildOnOpen. For example, a
     * config with Overrides and no Shared key builds on open, while "Shared: true" keeps the menu
     * shared despite its overrides.
     */
    protected final void configureSharedBuildPolicy(MythicConfig menuConfig) {
        boolean shared = !hasConditionalOverrides(menuConfig);
        if (!menuConfig.getBoolean("Shared", shared)) {
            setBuildOnOpen();
        }
    }

    /**
     * Returns without doing anything when there is no pack, when Crucible is absent, or when
     * Menu.UIElements is missing. Each element string is parsed as a line config into a
     * FontGenerationDef and queued for generation against the pack.
     */
    protected final void registerConfiguredUiElements(Pack pack, MythicConfig menuConfig) {
        if (pack == null || !MythicBukkit.inst().getCompatibility().getCrucible().isPresent()) {
            return;
        }

        if (!menuConfig.contains("Menu.UIElements")) {
            return;
        }

        CrucibleSupport crucible = MythicBukkit.inst().getCompatibility().getCrucible().get();
        // Menu.UIElements may be a list of definitions, handled here, or a single string, handled
        // below.
        if (menuConfig.isList("Menu.UIElements")) {
            List<String> elements = menuConfig.getStringList("Menu.UIElements");
            for (String mlcString : elements) {
                MythicLineConfigImpl mlc = new MythicLineConfigImpl(mlcString);
                CrucibleSupport.FontGenerationDef def = new CrucibleSupport.FontGenerationDef(mlc);
                crucible.addFontImageToGeneration(pack, def);
            }

            return;
        }

        String mlcString = menuConfig.getString("Menu.UIElements");
        MythicLineConfigImpl mlc = new MythicLineConfigImpl(mlcString);
        CrucibleSupport.FontGenerationDef def = new CrucibleSupport.FontGenerationDef(mlc);
        crucible.addFontImageToGeneration(pack, def);
    }

    protected final EditableMenuBuilder<T> applyPlaceholderTitle(EditableMenuBuilder<T> builder) {
        // The title function is applied with a null viewer just to get the raw configured title,
        // so it must accept null input.
        final String display = builder.getBuilder().getTitleFunc().apply(null);
        final PlaceholderString placeholder = PlaceholderString.of(display);

        // A static title is resolved once into a constant. Otherwise the placeholders are resolved
        // for each viewer when the title is requested.
        if (placeholder.isStatic()) {
            final String title = placeholder.get();
            builder.getBuilder().title(in -> title);
            return builder;
        }

        builder.getBuilder().title(in -> {
            PlayerData pdata = resolvePlaceholderProfile(in);
            // With no resolvable profile, the raw unresolved title text is shown instead.
            return pdata != null ? placeholder.get(pdata) : display;
        });

        return builder;
    }

    /**
     * If the icon config has overrides, the menu switches to build-on-open. Each entry then
     * registers a predicate that passes only when every parsed condition holds for the player. The
     * override's content comes from baseApplier run on that entry's config. The base config is
     * applied to the main builder afterwards in every case. Any exception thrown while parsing
     * entries is printed, and the base config is still applied.
     */
    protected final void applyConditionalIconOverrides(IconBuilder<T> builder, MythicConfig iconConfig, BiConsumer<IconBuilder<T>, MythicConfig> baseApplier) {
        if (hasConditionalOverrides(iconConfig)) {
            setBuildOnOpen();

            try {
                for (MythicConfig mapConfig : getConditionalEntries(iconConfig)) {
                    List<String> conditionStrings = new ArrayList<>();
                    // ClickConditions wins over Conditions. If getStringList returns nothing, the
                    // value is read as a single string instead. For example, "ClickConditions:
                    // haspermission x" becomes a one-element list, and a blank string adds
                    // nothing.
                    if (mapConfig.contains("ClickConditions")) {
                        conditionStrings.addAll(mapConfig.getStringList("ClickConditions"));
                        if (conditionStrings.isEmpty()) {
                            String single = mapConfig.getString("ClickConditions");
                            if (single != null && !single.isBlank()) {
                                conditionStrings.add(single);
                            }
                        }
                    } else if (mapConfig.contains("Conditions")) {
                        conditionStrings.addAll(mapConfig.getStringList("Conditions"));
                        if (conditionStrings.isEmpty()) {
                            String single = mapConfig.getString("Conditions");
                            if (single != null && !single.isBlank()) {
                                conditionStrings.add(single);
                            }
                        }
                    }

                    // Conditions are parsed once at build time and reused on every evaluation. An
                    // empty list makes the predicate always true.
                    List<SkillCondition> conditions = MythicBukkit.inst().getSkillManager().getConditions(conditionStrings);
                    builder.conditionalOverride((in, player) -> {
                        for (SkillCondition condition : conditions) {
                            // Stops at the first failing condition. The player is adapted to the
                            // Mythic entity type before each evaluation.
                            if (!condition.evaluateEntity(BukkitAdapter.adapt(player))) {
                                return false;
                            }
                        }

                        return true;
                    }, overrideBuilder -> baseApplier.accept(overrideBuilder, mapConfig));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Runs after the overrides are registered, so the icon always carries its base contents.
        baseApplier.accept(builder, iconConfig);
    }

    /**
     * List forms of both keys are concatenated, Conditional entries first. Only when both lists
     * are empty is a single section read, and Conditional takes priority over Overrides there.
     * When both keys hold single sections, only Conditional is returned.
     */
    private List<MythicConfig> getConditionalEntries(MythicConfig config) {
        List<MythicConfig> combined = new ArrayList<>();
        combined.addAll(config.getConfigurationList(CONDITIONAL_KEY));
        combined.addAll(config.getConfigurationList(OVERRIDES_KEY));
        if (!combined.isEmpty()) {
            return combined;
        }

        if (config.isConfigurationSection(CONDITIONAL_KEY)) {
            return List.of(config.getNestedConfig(CONDITIONAL_KEY));
        }

        if (config.isConfigurationSection(OVERRIDES_KEY)) {
            return List.of(config.getNestedConfig(OVERRIDES_KEY));
        }

        return List.of();
    }

    private boolean hasConditionalOverrides(MythicConfig config) {
        // Uses isSet, so any value under either key counts, even one getConditionalEntries cannot
        // turn into entries.
        return config.isSet(CONDITIONAL_KEY) || config.isSet(OVERRIDES_KEY);
    }

    /**
     * Conditional overrides use the same applier as the base icon, so a subclass that overrides
     * applyConfiguredIconContents changes both.
     */
    protected void configureConfiguredIcon(IconBuilder<T> builder, MythicConfig iconConfig) {
        applyConditionalIconOverrides(builder, iconConfig, this::applyConfiguredIconContents);
    }

    protected void applyConfiguredIconContents(IconBuilder<T> builder, MythicConfig iconConfig) {
        applyConfiguredIconVisuals(builder, iconConfig, menuPack);
    }

    /**
     * A Player maps to their stored profile and PlayerData passes through unchanged. Any other
     * viewer type, or null, yields null, and callers then fall back to raw text.
     */
    protected PlayerData resolvePlaceholderProfile(T in) {
        if (in instanceof Player pl) {
            return getPlugin().getPlayerManager().getProfile(pl);
        }

        if (in instanceof PlayerData pdata) {
            return pdata;
        }

        return null;
    }

    protected final void applyConfiguredIconVisuals(IconBuilder<T> builder, MythicConfig iconConfig, Pack menuPack) {
        try {
            // The configured name is uppercased, so "diamond" becomes DIAMOND. Any failure, such
            // as an unknown name, falls back to PAPER.
            Material mat = Material.valueOf(iconConfig.getString("Material", "PAPER").toUpperCase());
            builder.material(mat);
        } catch (Throwable t) {
            builder.material(Material.PAPER);
        }

        // Display follows the same static-or-per-viewer split as the title.
        if (iconConfig.isSet("Display")) {
            final String display = iconConfig.getString("Display");
            final PlaceholderString placeholder = PlaceholderString.of(display);
            if (placeholder.isStatic()) {
                final String name = placeholder.get();
                builder.name(in -> name);
            } else {
                builder.name(in -> {
                    PlayerData pdata = resolvePlaceholderProfile(in);
                    return pdata != null ? placeholder.get(pdata) : display;
                });
            }
        }

        if (iconConfig.isSet("Lore")) {
            final List<String> iconLore = iconConfig.getStringList("Lore");
            final int loreSize = iconLore.size();
            final List<PlaceholderString> placeholderedLore = new ArrayList<>(loreSize);
            boolean allStatic = true;
            for (String iconLoreLine : iconLore) {
                PlaceholderString placeholder = PlaceholderString.of(iconLoreLine);
                placeholderedLore.add(placeholder);
                // The menu is treated as static only when every line is free of placeholders; one
                // dynamic line makes the whole lore resolve per viewer.
                if (allStatic && !placeholder.isStatic()) {
                    allStatic = false;
                }
            }

            if (allStatic) {
                // The copy is made once, so every call returns the same immutable list.
                final List<String> lore = List.copyOf(iconLore);
                builder.lore(in -> lore);
            } else {
                builder.lore(in -> {
                    PlayerData pdata = resolvePlaceholderProfile(in);
                    if (pdata == null) {
                        // Without a profile, a fresh copy of the raw lines is returned.
                        return new ArrayList<>(iconLore);
                    }

                    List<String> lore = new ArrayList<>(loreSize);
                    for (PlaceholderString placeholder : placeholderedLore) {
                        // Each resolved line is split on newlines with limit -1, so trailing empty
                        // segments survive. For example, "a\nb" gives two lore lines and "a\n"
                        // gives "a" and "".
                        lore.addAll(List.of(placeholder.get(pdata).split("\n", -1)));
                    }

                    return lore;
                });
            }
        }

        if (iconConfig.isSet("Model")) {
            // An integer Model sets numeric model data. A string Model is treated as an item model
            // key.
            if (!iconConfig.isInt("Model")) {
                String modelKey = iconConfig.getString("Model");
                // Crucible generation is used only with a pack, Crucible present and implicit
                // generation on. The key Crucible returns is applied only if one is present.
                if (menuPack != null && MythicBukkit.inst().getCompatibility().getCrucible().isPresent() && MythicBukkit.inst().getCompatibility().getCrucible().get().isImplicitlyGenerating()) {
                    CrucibleSupport.ItemGenerationFeedback genFeedback = MythicBukkit.inst().getCompatibility().getCrucible().get().addItemToGeneration(menuPack, modelKey);
                    genFeedback.getItemModel().ifPresent(builder::itemModel);
                } else {
                	// Unnamespaced keys default to minecraft, so "sword" becomes
                	// "minecraft:sword".
                	if (!modelKey.contains(":"))
                		modelKey = "minecraft:" + modelKey;
                    builder.itemModel(NamespacedKey.fromString(modelKey));
                }
            } else {
                builder.model(iconConfig.getInt("Model", 0));
            }
        }

        List<ItemFlag> itemFlags = new ArrayList<>();
        if (iconConfig.isSet("Hide")) {
            List<String> occlusions = iconConfig.getStringList("Hide");
            Iterator<String> occlusionsIterator = occlusions.iterator();
            while (occlusionsIterator.hasNext()) {
                String occlusionFlagName = occlusionsIterator.next();
                // Entries are uppercased and prefixed with HIDE_, so "attributes" becomes
                // HIDE_ATTRIBUTES. Names that do not match an ItemFlag are logged and skipped.
                occlusionFlagName = occlusionFlagName.toUpperCase(Locale.ROOT);
                if (!occlusionFlagName.startsWith("HIDE_")) {
                    occlusionFlagName = "HIDE_" + occlusionFlagName;
                }

                try {
                    itemFlags.add(ItemFlag.valueOf(occlusionFlagName));
                } catch (IllegalArgumentException e) {
                    Log.error("Invalid Hide option ''{0}'' in menu icon config", occlusionFlagName);
                }
            }
        }

        // HideFlags defaults to true only when no valid Hide flag was parsed. Any explicitly
        // listed flags are applied separately below.
        builder.hideFlags(iconConfig.getBoolean("HideFlags", itemFlags.isEmpty()));
        if (!itemFlags.isEmpty()) {
            builder.flags(itemFlags);
        }

        if (iconConfig.isSet("TooltipStyle")) {
            String tooltipStyle = iconConfig.getString("TooltipStyle").toLowerCase(Locale.ROOT);
            // An unnamespaced style uses the Crucible pack namespace if Crucible generated that
            // tooltip, and minecraft otherwise.
            if (!tooltipStyle.contains(":")) {
                Optional<CrucibleSupport> crucible = MythicBukkit.inst().getCompatibility().getCrucible();
                String namespace = crucible.isPresent() && crucible.get().isGeneratedTooltip(tooltipStyle) ? crucible.get().getPackNamespace() : "minecraft";
                tooltipStyle = namespace + ":" + tooltipStyle;
            }

            NamespacedKey skey = NamespacedKey.fromString(tooltipStyle);
            // A style that does not form a valid key is logged and not applied.
            if (skey == null) {
                Log.error("Invalid TooltipStyle ''{0}'' in menu icon config", tooltipStyle);
            } else {
                builder.tooltipStyle(skey);
            }
        }

        if (iconConfig.isSet("Glint")) {
            boolean glint = iconConfig.getBoolean("Glint", false);
            // On 1.20.5 and later the glint is set directly. On older servers a true value adds
            // Vanishing Curse level 1 instead, and a false value does nothing.
            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5)) {
                builder.glint(in -> glint);
            } else {
                if (glint) {
                    builder.enchant(Enchantment.VANISHING_CURSE, 1);
                }
            }
        }

        if (iconConfig.isSet("Enchantments")) {
            // Each entry is parsed on its own, and entries that cannot be resolved are logged and
            // skipped.
            for (String enchantment : iconConfig.getStringList("Enchantments")) {
                Map.Entry<Enchantment, Integer> enchEntry = parseMenuEnchantment(enchantment);
                if (enchEntry != null) {
                    builder.enchant(enchEntry.getKey(), enchEntry.getValue());
                } else {
                    Log.error("Invalid enchantment ''{0}'' in menu icon config", enchantment);
                }
            }
        }
    }

    /**
     * Parses enchantment entries from menu icon configs.
     * <p>
     * Supported formats:
     * <ul>
     *   <li>{@code DELICATE}</li>
     *   <li>{@code DELICATE 5}</li>
     *   <li>{@code SHARPNESS:5}</li>
     *   <li>{@code minecraft:sharpness 5}</li>
     * </ul>
     *
     * @param in the raw enchantment config line.
     * @return parsed enchantment and level, or {@code null} if the enchantment cannot be resolved.
     */
    private static Map.Entry<Enchantment, Integer> parseMenuEnchantment(String in) {
        String namePart = in;
        String levelPart = null;

        // Only the first two space-separated tokens are used, and any further tokens are ignored.
        String[] spaceSplit = in.split(" ");
        if (spaceSplit.length > 1) {
            namePart = spaceSplit[0];
            levelPart = spaceSplit[1];
        }

        Enchantment enchantment = null;
        // The namespaced registry lookup comes first. For example, "SHARPNESS:5" lowercases to
        // "sharpness:5", which forms a key with namespace "sharpness" and finds nothing, so
        // parsing falls through to the colon branch.
        NamespacedKey enchKey = NamespacedKey.fromString(namePart.toLowerCase(Locale.ROOT));
        if (enchKey != null) {
            enchantment = Registry.ENCHANTMENT.get(enchKey);
        }

        if (enchantment == null && namePart.contains(":")) {
            String[] deprecatedSplit = namePart.split(":");
            // The part before the colon is looked up by legacy name. The part after it becomes the
            // level only when no space-separated level was given, so "SHARPNESS:5 3" gets level 3.
            enchantment = Enchantment.getByName(deprecatedSplit[0].toUpperCase(Locale.ROOT));
            if (deprecatedSplit.length > 1 && levelPart == null) {
                levelPart = deprecatedSplit[1];
            }
        }

        if (enchantment == null) {
            // As a last resort, the whole name is looked up by legacy name.
            enchantment = Enchantment.getByName(namePart.toUpperCase(Locale.ROOT));
        }

        if (enchantment == null) {
            return null;
        }

        // The level defaults to 1, and an unparseable level quietly stays 1.
        int level = 1;
        if (levelPart != null) {
            try {
                level = Integer.parseInt(levelPart);
            } catch (NumberFormatException ignored) {
            }
        }

        return Map.entry(enchantment, level);
    }
}
