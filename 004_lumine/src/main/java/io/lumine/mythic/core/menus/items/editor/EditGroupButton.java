/*
 * Builds the editor icon that shows the item's current group and, on click, reads a group name
 * from chat. The word "none" removes the "Group" key from the config, and any other text is stored
 * as the group name. Either way the item is reloaded from its config and its cached stack rebuilt,
 * and the menu reopens once the prompt ends.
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
 * Sets the item group the item is listed under in the item browser; "none" clears it.
 */
public class EditGroupButton extends ItemEditorButton {

    public EditGroupButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        return IconBuilder
                .<ItemEditorMenuContext>create()
                .material(Material.CHEST)
                .name("<green>设置分组")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + context.getItem().getGroup()
                ))
                .click((context, player) -> {
                    // The inventory closes so the player can type in chat; the menu reopens once
                    // the prompt ends, whether the input was accepted or cancelled.
                    CommandHelper.sendEditorMessage(player,
                            "请输入物品分组名称，输入 none 清除分组。",
                            "输入 cancel 取消编辑。"
                    );
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                        // "cancel" is tested before "none", so neither word can be used as a group
                        // name.
                        if (input.equalsIgnoreCase("cancel")) {
                            return ChatPrompt.Response.ACCEPTED;
                        }

                        MythicItem item = context.getItem();
                        // "none" matches in any case; unsetSave removes the key rather than
                        // storing an empty value.
                        if (input.equalsIgnoreCase("none")) {
                            item.getConfig().unsetSave("Group");
                        } else {
                            // The text is stored as typed, without trimming or checking against
                            // existing groups.
                            item.getConfig().setSave("Group", input);
                        }
                        // The group is only changed in the config, so reloading is what updates
                        // the item before its cache is rebuilt.
                        item.loadItem();
                        item.buildItemCache();
                        return ChatPrompt.Response.ACCEPTED;
                    }).thenAcceptSync(in -> context.openMenu(player));
                })
                .build();
    }
}
