/*
 * Adds an editor-menu button that flips the item's Options.PreventEnchanting setting. The lore
 * reports enchantability as the inverse of that flag. Each click writes the flipped flag to the
 * item's config, reloads the item and rebuilds its cached stack.
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import org.bukkit.Material;

public class EditEnchantableButton extends ItemEditorButton {


    public EditEnchantableButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        IconBuilder<ItemEditorMenuContext> builder = IconBuilder.create();
        return builder
                .material(Material.ENCHANTED_BOOK)
                .name("<green>是否可附魔")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + Boolean.FALSE.equals(context.getItem().getPreventEnchanting())
                ))
                .click((context, player) -> {
                    MythicItem item = context.getItem();
                    // True only when the flag is exactly FALSE, so FALSE is saved as true and
                    // either true or null is saved as false; a null flag therefore becomes false
                    // and the item then shows as enchantable.
                    boolean value = Boolean.FALSE.equals(item.getPreventEnchanting());
                    item.getConfig().setSave("Options.PreventEnchanting", value);
                    item.loadItem();
                    item.buildItemCache();
                })
                .build();
    }
}
