/*
 * Builds player-facing menus from a named section of a config file, and wires optional function
 * hooks, click conditions and skills into each icon. build resolves a menu-level data-binding
 * function from the Function key, then hands off to the base class's custom setup. Per icon, a
 * button function, a condition check and a skill are combined into left- and right-click handlers.
 * openMenu creates a fresh CustomMenuContext for the player's profile. When build has set a
 * binding, openMenu opens the menu with that binding's button data.
 */
package io.lumine.mythic.core.menus.custom;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.bukkit.entity.Player;

public abstract class CustomMenu extends MythicMenu<CustomMenuContext> {
    private final Pack pack;
    private final String key;
    private final File file;
    private final MythicConfig menuConfig;

    /**
     * Assigned only in build, so it stays null until build resolves a Function key. While it is
     * null, openMenu opens the menu without bound data.
     */
    private CustomMenuBindingFunction dataBinding = null;

    public CustomMenu(MythicBukkit plugin, MenuManager manager, Pack pack, File file, String key, MenuProp menu) {
        // The menu's configuration is the section named by key inside file, read when the menu is
        // constructed.
        super(plugin, manager, pack, menu, new MythicConfigImpl(file).getNestedConfig(key));
        this.pack = pack;
        this.key = key;
        this.file = file;
        this.menuConfig = super.menuConfig;
    }
    @Override
    public EditableMenuBuilder<CustomMenuContext> build(EditableMenuBuilder<CustomMenuContext> builder)
    {
        // Function may be a section with a Type plus its own settings, or a plain string naming
        // the type. The string form passes no config. An unknown type sets the binding to null
        // through orElse.
        if (menuConfig.isConfigurationSection("Function")) {
            MythicConfig subConfig = menuConfig.getNestedConfig("Function");
            // Only the data-binding function is handled at menu level
            String bindDataType = subConfig.getString("Type");
            this.dataBinding = this.getMenuManager().getMenuBindingFunction(bindDataType, subConfig).orElse(null);
        } else if (menuConfig.isSet("Function")) {
            this.dataBinding = this.getMenuManager().getMenuBindingFunction(menuConfig.getString("Function"), null).orElse(null);
        }

        return applyCustomStuff(builder);
    }

    @Override
    protected void applyConfiguredIconContents(IconBuilder<CustomMenuContext> iconBuilder, MythicConfig config) {
        CustomMenuButtonFunction buttonFunction;
        // Uses the same two Function forms as build, resolved per icon into a button function
        // whose presets are applied to the icon builder first.
        if (config.isConfigurationSection("Function")) {
            MythicConfig subConfig = config.getNestedConfig("Function");
            String bindDataType = subConfig.getString("Type");
            buttonFunction = this.getMenuManager().getMenuButtonFunction(bindDataType, subConfig).orElse(null);
            if (buttonFunction != null) {
                buttonFunction.applyButtonPresets(iconBuilder);
            }
        } else if (config.isSet("Function")) {
            buttonFunction = this.getMenuManager().getMenuButtonFunction(config.getString("Function"), null).orElse(null);
            if (buttonFunction != null) {
                buttonFunction.applyButtonPresets(iconBuilder);
            }
        } else {
            buttonFunction = null;
        }

        // Runs after the presets, so the base class processes the icon's own config once the
        // function's defaults are in place.
        super.applyConfiguredIconContents(iconBuilder, config);

        List<SkillCondition> clickConditions = null;
        // ClickConditions takes precedence over Conditions when both exist. Each accepts a list
        // or, if the list reads empty, a single non-blank string. For example, a lone string value
        // becomes a one-element list.
        if (config.contains("ClickConditions") || config.contains("Conditions")) {
            ArrayList<String> conditionLines = new ArrayList<>();
            if (config.contains("ClickConditions")) {
                conditionLines.addAll(config.getStringList("ClickConditions"));
                if (conditionLines.isEmpty()) {
                    String single = config.getString("ClickConditions");
                    if (single != null && !single.isBlank()) {
                        conditionLines.add(single);
                    }
                }
            } else {
                conditionLines.addAll(config.getStringList("Conditions"));
                if (conditionLines.isEmpty()) {
                    String single = config.getString("Conditions");
                    if (single != null && !single.isBlank()) {
                        conditionLines.add(single);
                    }
                }
            }
            clickConditions = this.getPlugin().getSkillManager().getConditions(conditionLines);
        }
        final List<SkillCondition> finalClickConditions = clickConditions;
        // Every condition must pass for the clicking player. They are checked in order and stop at
        // the first false. With no conditions, or neither key set, the click is always allowed.
        final Predicate<Player> canClick = player -> {
            if (finalClickConditions == null || finalClickConditions.isEmpty()) {
                return true;
            }
            AbstractPlayer adapted = BukkitAdapter.adapt(player);
            for (SkillCondition condition : finalClickConditions) {
                if (!condition.evaluateEntity(adapted)) {
                    return false;
                }
            }
            return true;
        };


        // With Skills, each click checks conditions, runs the button function's matching handler,
        // then executes the skill. If Skills resolves to no skill, this icon gets no click
        // handlers here, even when it has a button function.
        if (config.contains("Skills")) {
            // Apply skills, if they exist, to run on click
            List<String> skills = config.getStringList("Skills");
            Optional<Skill> maybeSkill = this.getPlugin().getSkillManager().getSkill(file, skills);
            if (maybeSkill.isPresent()) {
                Skill skill = maybeSkill.get();

                iconBuilder
                    .click((context, player) -> {
                        if (!canClick.test(player)) {
                            return;
                        }
                        if (buttonFunction != null) buttonFunction.leftClick(context, player);

                        SkillMetadata meta = context.getSkillMetadata();
                        // The context's single SkillMetadata is reused, so click-type is
                        // overwritten on each click: 0 for left and 1 for right, readable by the
                        // skill.
                        meta.getVariables().putInt("click-type", 0);
                        skill.execute(meta);
                    })
                    .rightClick((context, player) -> {
                        if (!canClick.test(player)) {
                            return;
                        }
                        if (buttonFunction != null) buttonFunction.rightClick(context, player);

                        SkillMetadata meta = context.getSkillMetadata();
                        meta.getVariables().putInt("click-type", 1);
                        skill.execute(meta);
                    });

            }
        } else if (buttonFunction != null) {
            iconBuilder.click((context, player) -> {
                    if (!canClick.test(player)) {
                        return;
                    }
                    buttonFunction.leftClick(context, player);
                })
                .rightClick((context, player) -> {
                    if (!canClick.test(player)) {
                        return;
                    }
                    buttonFunction.rightClick(context, player);
                });
        }
    }

    @Override
    protected PlayerData resolvePlaceholderProfile(CustomMenuContext input) {
        // A null context yields no placeholder profile.
        return input != null ? input.getProfile() : null;
    }

    public void openMenu(Player player) {
        // Each call builds a new context, so menu data stored in a context does not carry over
        // between openings.
        PlayerData profile = this.getPlugin().getPlayerManager().getProfile(player);
        CustomMenuContext context = new CustomMenuContext(profile);
        // Data-bound menus open with the binding's button list for this profile.
        if (dataBinding != null) {
            List<MenuData<?>> data = dataBinding.getButtons(profile);
            open(player, context, data);
            return;
        }
        open(player, context);
    }
}
