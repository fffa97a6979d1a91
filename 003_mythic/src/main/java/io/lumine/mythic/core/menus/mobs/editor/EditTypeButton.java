/*
 * Provides the mob-editor button for a mob's entity type, showing the current type in the lore and
 * taking a new one from chat after left-click. The reply is resolved through MythicEntityType.get;
 * an unknown name sends an error and asks again, while a known one is set on the mob, saved under
 * the Type config key and followed by a cache rebuild before the menu reopens.
 */
package io.lumine.mythic.core.menus.mobs.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.entities.MythicEntityType;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.mobs.MobEditorButton;
import io.lumine.mythic.core.menus.mobs.MobEditorButtons;
import io.lumine.mythic.core.menus.mobs.MobEditorMenuContext;

import org.bukkit.Material;

public class EditTypeButton extends MobEditorButton {

    public EditTypeButton(MobEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public String getLabel() {
        return "Type";
    }

    @Override
    public Icon<MobEditorMenuContext> getIcon() {
        return IconBuilder.create()
                .material(Material.PIG_SPAWN_EGG)
                .name("<green>Set Type")
                .lore(context -> Lists.newArrayList("&c",
                        "<yellow>Current: <white>" + context.getMob().getEntityType()))
                .click((context, player) -> {
                    CommandHelper.sendEditorMessage(player,
                            "Type in the entity type you'd like to use.",
                            "Type cancel to abort editing.");
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                                if (input.equalsIgnoreCase("cancel"))
                                    return ChatPrompt.Response.ACCEPTED;
                                MythicEntityType entityType = MythicEntityType.get(input);
                                // A null lookup returns TRY_AGAIN, so the prompt keeps waiting for
                                // another reply and nothing is changed or saved.
                                if (entityType == null) {
                                    CommandHelper.sendError(player, "Failed to set entity type: invalid type specified.");
                                    return ChatPrompt.Response.TRY_AGAIN;
                                }
                                context.getMob().setEntityType(entityType);
                                // Stores the raw input rather than the resolved type, so the
                                // config keeps the spelling the player typed.
                                context.getMob().getConfig().setSave("Type", input);
                                context.getMob().buildCache();
                                return ChatPrompt.Response.ACCEPTED;
                            }).thenAcceptSync(in -> context.openMenu(player));
                })
                .build();
    }
}
