/*
 * Builds the editor icon that shows the item's "TooltipStyle" config value, with a fallback text
 * when it is unset. On click it reads a style key from chat, where "none" removes the key and any
 * other text is saved unchanged. The item is then reloaded from its config and its cached stack
 * rebuilt. The menu reopens once an accepted response ends the prompt.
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
 * Sets the tooltip style of the item (a resource key such as "mythic:gold"); "none" clears it.
 */
public class EditTooltipStyleButton extends ItemEditorButton {

    public EditTooltipStyleButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        return IconBuilder
                .<ItemEditorMenuContext>create()
                .material(Material.PAPER)
                .name("<green>设置提示框样式（TooltipStyle）")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + context.getItem().getConfig().getString("TooltipStyle", "无")
                ))
                .click((context, player) -> {
                    // The inventory closes so the player can type in chat; the menu reopens once
                    // the prompt ends, whether the input was accepted or cancelled.
                    CommandHelper.sendEditorMessage(player,
                            "请输入提示框样式，输入 none 清除。",
                            "输入 cancel 取消编辑。"
                    );
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                        // The cancel check comes first, so "cancel" never reaches the config and
                        // still reopens the menu.
                        if (input.equalsIgnoreCase("cancel")) {
                            return ChatPrompt.Response.ACCEPTED;
                        }

                        MythicItem item = context.getItem();
                        // "none" in any letter case clears the key; there is no way to store the
                        // literal text "none" as a style.
                        if (input.equalsIgnoreCase("none")) {
                            item.getConfig().unsetSave("TooltipStyle");
                        } else {
                            // The input is not checked against a key format, so whatever is typed
                            // is written.
                            item.getConfig().setSave("TooltipStyle", input);
                        }
                        // The style lives only in the config, so the item has to be reloaded
                        // before the cache is rebuilt.
                        item.loadItem();
                        item.buildItemCache();
                        return ChatPrompt.Response.ACCEPTED;
                    }).thenAcceptSync(in -> context.openMenu(player));
                })
                .build();
    }
}
