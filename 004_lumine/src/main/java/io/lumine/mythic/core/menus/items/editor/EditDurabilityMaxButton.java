/*
 * Builds the editor icon that shows the "MaxDurability" config value of the item, with a fallback
 * text when it is unset. On click it reads a positive integer from chat. The number is written
 * only to the config, after which loadItem rereads the item and buildItemCache rebuilds its stack
 * in that order. Invalid input keeps the prompt open, and any accepted response reopens the menu.
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import java.util.Optional;

import org.bukkit.Material;

/**
 * Sets the maximum durability of the item, from a number typed in chat.
 */
public class EditDurabilityMaxButton extends ItemEditorButton {

    public EditDurabilityMaxButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        return IconBuilder
                .<ItemEditorMenuContext>create()
                .material(Material.SHIELD)
                .name("<green>设置最大耐久度")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>" + context.getItem().getConfig().getString("MaxDurability", "无")
                ))
                .click((context, player) -> {
                    // The inventory closes so the player can type in chat; the menu reopens once
                    // the prompt ends, whether the input was accepted or cancelled.
                    CommandHelper.sendEditorMessage(player,
                            "请输入物品的最大耐久度（正整数）。",
                            "输入 cancel 取消编辑。"
                    );
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                        // Typing "cancel" skips the edit but still returns ACCEPTED, so the menu
                        // is reopened.
                        if (input.equalsIgnoreCase("cancel")) {
                            return ChatPrompt.Response.ACCEPTED;
                        }
                        Optional<Integer> maybeInt = Numbers.parseIntegerOpt(input);
                        // The lower bound is 1 rather than 0, so "0" is rejected here even though
                        // the durability button accepts it.
                        if (maybeInt.isEmpty() || maybeInt.get() < 1) {
                            CommandHelper.sendError(player, "设置最大耐久度失败：指定的值无效。");
                            return ChatPrompt.Response.TRY_AGAIN;
                        }
                        MythicItem item = context.getItem();
                        // No comparison with the stored durability is made; the two values are
                        // edited independently.
                        item.getConfig().setSave("MaxDurability", maybeInt.get());
                        // loadItem has to follow setSave so the new maximum is picked up before
                        // the cache is rebuilt.
                        item.loadItem();
                        item.buildItemCache();
                        return ChatPrompt.Response.ACCEPTED;
                    }).thenAcceptSync(in -> context.openMenu(player));
                })
                .build();
    }
}
