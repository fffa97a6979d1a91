/*
 * Builds the editor screen for an item's AttackRange settings: open registers a way to reopen
 * itself, lays out six numeric prompt buttons that each read and write one AttackRange.* config
 * key, and opens the shared detail layout with them. build wires the layout's back and delete
 * icons, and delete removes the whole section, reloads the item and reopens the screen.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class AttackRangeComponentMenu extends MythicMenu<ItemComponentEditorMenuContext> {

    public AttackRangeComponentMenu(MythicBukkit plugin, MenuManager manager) {
        // The Consumable and Equippable menus load this same layout file; only the buttons passed
        // to open differ.
        super(plugin, manager, "/menus/item-component-detail.yml");
    }

    @Override
    public void open(Player player, ItemComponentEditorMenuContext context) {
        // The callback reopens this menu for the same context by fetching it from the plugin's
        // menu manager, not through this.
        context.setReopenMenu((p) -> MythicBukkit.inst().getMenuManager().getAttackRangeComponentMenu().open(p, context));

        // Sort indices 0 to 5 follow the listed order; each prompt accepts a number or the word
        // clear.
        var buttons = Lists.<MenuData<ItemComponentEditorMenuContext>>newArrayList(
                new ConfigNumberPromptButton(0, Material.COMPASS, "<white>Min Reach", "AttackRange.Min", "Type the minimum reach (or 'clear')"),
                new ConfigNumberPromptButton(1, Material.COMPASS, "<white>Max Reach", "AttackRange.Max", "Type the maximum reach (or 'clear')"),
                new ConfigNumberPromptButton(2, Material.MAP, "<white>Min Creative Reach", "AttackRange.MinCreative", "Type the minimum creative reach (or 'clear')"),
                new ConfigNumberPromptButton(3, Material.MAP, "<white>Max Creative Reach", "AttackRange.MaxCreative", "Type the maximum creative reach (or 'clear')"),
                new ConfigNumberPromptButton(4, Material.PAPER, "<white>Hitbox Margin", "AttackRange.HitboxMargin", "Type the hitbox margin (or 'clear')"),
                new ConfigNumberPromptButton(5, Material.SLIME_BALL, "<white>Mob Factor", "AttackRange.MobFactor", "Type the mob factor (or 'clear')")
        );

        this.open(player, context, Text.colorize("AttackRange: " + context.getItem().getInternalName()), buttons);
    }

    @Override
    public EditableMenuBuilder<ItemComponentEditorMenuContext> build(EditableMenuBuilder<ItemComponentEditorMenuContext> builder) {
        // Icons are looked up by name in the layout; if the layout lacks one, ifPresent skips it
        // and that icon gets no click action.
        builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder().click((ac, p) -> ac.openPreviousMenu(p)));
        builder.getIcon("DELETE_BUTTON").ifPresent(icon -> icon.getBuilder().click((ac, p) -> {
            MythicItem item = ac.getItem();
            // The parent key is unset along with every child key, so no part of the section stays
            // saved.
            for (String key : List.of("AttackRange", "AttackRange.Min", "AttackRange.Max", "AttackRange.MinCreative", "AttackRange.MaxCreative", "AttackRange.HitboxMargin", "AttackRange.MobFactor")) {
                item.getConfig().unsetSave(key);
            }
            item.loadItem();
            item.buildItemCache();
            ac.openMenu(p);
        }));
        return builder;
    }
}
