package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.items.edit.ItemEditCommand;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import org.bukkit.Material;

/**
 * Opens the chat lore editor (/mm items edit lore) for the item. The editor context is kept, so the
 * editor's "back" link reopens this menu where the player left it.
 */
public class EditLoreButton extends ItemEditorButton {

    public EditLoreButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        return IconBuilder
                .<ItemEditorMenuContext>create()
                .material(Material.WRITABLE_BOOK)
                .name("<green>编辑描述（Lore）")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + context.getItem().getLoreRaw().size() + " 行",
                        "<gray>点击在聊天栏中编辑"
                ))
                .click((context, player) -> {
                    // The context is stored by player UUID before the command runs, so the chat
                    // editor can find it and reopen this menu.
                    ItemEditCommand.lastEdited.put(player.getUniqueId(), context);
                    player.closeInventory();
                    // The command runs with the player's own permissions. The item's internal name
                    // is its last argument.
                    player.performCommand("mm items edit lore " + context.getItem().getInternalName());
                })
                .build();
    }
}
