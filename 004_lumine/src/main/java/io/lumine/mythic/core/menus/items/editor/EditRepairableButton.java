/*
 * Adds an editor-menu button, offered only for breakable items with durability, that flips the
 * item's Options.PreventAnvil setting. The lore reports repairability as the inverse of that flag.
 * A click writes the flipped flag, reloads the item and rebuilds its cached stack.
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

public class EditRepairableButton extends ItemEditorButton {


    public EditRepairableButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public boolean isApplicable(MythicItem mythicItem) {
        // A material without durability reports a max durability of 0, so a plain block fails this
        // check, as does any item already set unbreakable.
        return !mythicItem.isUnbreakable() && mythicItem.getMaterial().getMaxDurability() > 0;
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        IconBuilder<ItemEditorMenuContext> builder = IconBuilder.create();
        return builder
                .material(Material.ENCHANTED_BOOK)
                .name("<green>是否可修复")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + !context.getItem().getPreventAnvilWith().booleanValue()
                ))
                .click((context, player) -> {
                    MythicItem item = context.getItem();
                    // Negates the current flag, so false is saved as true and true is saved as
                    // false.
                    boolean value = !item.getPreventAnvilWith();
                    item.getConfig().setSave("Options.PreventAnvil", value);
                    item.loadItem();
                    item.buildItemCache();
                })
                .build();
    }
}
