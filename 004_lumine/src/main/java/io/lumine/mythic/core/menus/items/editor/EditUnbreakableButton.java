/*
 * Adds an editor-menu button that flips the item's Options.Unbreakable setting. The lore shows the
 * current value, and each click saves its negation to config, reloads the item and rebuilds its
 * cached stack.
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

public class EditUnbreakableButton extends ItemEditorButton {


    public EditUnbreakableButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }


    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        IconBuilder<ItemEditorMenuContext> builder = IconBuilder.create();
        return builder
                .material(Material.BEDROCK)
                .name("<green>无法破坏")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + context.getItem().isUnbreakable()
                ))
                .click((context, player) -> {
                    MythicItem item = context.getItem();
                    // Toggling this also changes whether the repairable button applies, because
                    // that button checks isUnbreakable.
                    boolean value = !item.isUnbreakable();
                    // The write comes before the reload and cache rebuild so both follow the
                    // changed config.
                    item.getConfig().setSave("Options.Unbreakable", value);
                    item.loadItem();
                    item.buildItemCache();
                })
                .build();
    }
}
