/*
 * Builds the editor icon that shows the item's current display name and, on click, takes a new
 * name from chat. Any line other than "cancel" is used as the name exactly as typed. The name is
 * set on the live item and stored under "Display" in its config, and then the cached stack is
 * rebuilt. The menu reopens once the prompt finishes.
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import org.bukkit.Material;

/**
 * Sets the display name of the item from text typed in chat (colour codes and MiniMessage allowed).
 */
public class EditDisplayButton extends ItemEditorButton {

    public EditDisplayButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        return IconBuilder
                .<ItemEditorMenuContext>create()
                .material(Material.NAME_TAG)
                .name("<green>设置显示名称")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + context.getItem().getDisplayName()
                ))
                .click((context, player) -> {
                    // The inventory closes so the player can type in chat; the menu reopens once
                    // the prompt ends, whether the input was accepted or cancelled.
                    CommandHelper.sendEditorMessage(player,
                            "请输入物品的显示名称。",
                            "输入 cancel 取消编辑。"
                    );
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                        // Because "cancel" is matched in any letter case before anything else,
                        // that word can never be set as a display name.
                        if (input.equalsIgnoreCase("cancel")) {
                            return ChatPrompt.Response.ACCEPTED;
                        }

                        // No validation is done, so colour codes and tags pass straight through to
                        // setDisplayName and the config.
                        MythicItem item = context.getItem();
                        item.setDisplayName(input);
                        item.getConfig().setSave("Display", input);
                        // The cache is rebuilt only after both the in-memory name and the config
                        // entry are updated.
                        item.buildItemCache();
                        return ChatPrompt.Response.ACCEPTED;
                    }).thenAcceptSync(in -> context.openMenu(player));
                })
                .build();
    }
}
