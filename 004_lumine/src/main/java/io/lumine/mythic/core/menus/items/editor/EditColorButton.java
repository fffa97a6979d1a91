/*
 * Supplies one editor icon. A left click opens the shared colour picker and a right click removes
 * the colour; both paths write the item's config, reload the item from it and reopen the editor.
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import org.bukkit.Material;

/**
 * Sets the colour of dyeable items (leather armour, potions, ...) through the colour picker; the
 * colour is saved under "Options.Color" as a hex code. Right-click clears it.
 */
public class EditColorButton extends ItemEditorButton {

    public EditColorButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        // Lore is a function of the context, so the current colour is read from the item when the
        // icon is drawn; with no colour set it shows null.
        return IconBuilder
                .<ItemEditorMenuContext>create()
                .material(Material.LEATHER_CHESTPLATE)
                .name("<green>设置颜色")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + context.getItem().getColor(),
                        "<gray>左键选择颜色，右键清除"
                ))
                .click((context, player) -> {
                    // The callback runs only when a colour is picked. The picker has already
                    // closed its inventory, so the editor is reopened at the end.
                    MythicBukkit.inst().getMenuManager().getColorPickerMenu().open(player, color -> {
                        MythicItem item = context.getItem();
                        // Saved before loadItem, because loadItem takes every field from the
                        // config; this write is how the new colour reaches getColor and the stack.
                        item.getConfig().setSave("Options.Color", color.toHexString());
                        item.loadItem();
                        item.buildItemCache();
                        CommandHelper.sendSuccess(player, "颜色已设为 " + color.toHexString());
                        context.openMenu(player);
                    });
                })
                .rightClick((context, player) -> {
                    MythicItem item = context.getItem();
                    // Removing the key makes loadItem set the colour to null, so build no longer
                    // dyes the item.
                    item.getConfig().unsetSave("Options.Color");
                    item.loadItem();
                    item.buildItemCache();
                    context.openMenu(player);
                })
                .build();
    }
}
