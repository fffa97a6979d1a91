/*
 * Adds an editor-menu button that changes the item's material through a chat prompt. A click
 * closes the inventory, asks for a material name and passes each reply to MythicItem.setMaterial.
 * This repeats until a reply is accepted or the player types cancel, and then the editor menu is
 * reopened.
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import org.bukkit.Material;

public class EditMaterialButton extends ItemEditorButton {

    public EditMaterialButton(ItemEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public Icon<ItemEditorMenuContext> getIcon() {
        return IconBuilder
                .<ItemEditorMenuContext>create()
                .material(Material.GRASS_BLOCK)
                .name("<green>设置材质")
                .lore(context -> Lists.newArrayList(
                        "&c",
                        "<yellow>当前：<white>"+context.getItem().getMaterial()
                ))
                .click((context, player) -> {
                    CommandHelper.sendEditorMessage(player,
                            "请输入要使用的物品材质（Material）。",
                            "输入 cancel 取消编辑。"
                    );
                    // The inventory is closed so the player can type the reply in chat.
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                        // Cancel is matched ignoring case and accepted without touching the item,
                        // which still ends the prompt and reopens the menu.
                        if (input.equalsIgnoreCase("cancel")) {
                            return ChatPrompt.Response.ACCEPTED;
                        }
                        if (!context.getItem().setMaterial(input)) {
                            CommandHelper.sendError(player, "设置材质失败：指定的材质无效。");
                            // TRY_AGAIN keeps the prompt listening, so a reply like "stone_blok"
                            // that setMaterial rejects only produces an error and the player can
                            // type again.
                            return ChatPrompt.Response.TRY_AGAIN;
                        }
                        return ChatPrompt.Response.ACCEPTED;
                    }).thenAcceptSync(in -> context.openMenu(player));
                })
                .build();
    }
}
