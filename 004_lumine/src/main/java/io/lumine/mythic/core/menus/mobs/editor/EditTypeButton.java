/*
 * Builds the mob editor icon that changes a mob's entity type by asking the player to type a type
 * name in chat. A valid name updates the mob, its saved config and its cache. An unknown name asks
 * again, and "cancel" leaves the mob unchanged. Either way the editor menu reopens afterwards on
 * the server thread.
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
    public Icon<MobEditorMenuContext> getIcon() {
        return IconBuilder.<MobEditorMenuContext>create()
                .material(Material.PIG_SPAWN_EGG)
                .name("<green>Set Type")
                .lore((context) -> Lists.newArrayList("&c", "<yellow>Current: <white>" + context.getMob().getEntityType()))
                .click((context, player) -> {
                    CommandHelper.sendEditorMessage(player, "Type in the entity type you'd like to use.", "Type cancel to abort editing.");
                    // The inventory is closed first so the player can type into chat while the
                    // prompt listens.
                    player.closeInventory();
                    ChatPrompt.listen(player, (input) -> {
                        // A cancel reply still returns ACCEPTED, which ends the prompt, so the
                        // menu reopens with nothing changed.
                        if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;
                        MythicEntityType entityType = MythicEntityType.get(input);
                        if (entityType == null) {
                            CommandHelper.sendError(player,"Failed to set entity type: invalid type specified.");
                            // TRY_AGAIN keeps the prompt open after the error so the player can
                            // type another name.
                            return ChatPrompt.Response.TRY_AGAIN;
                        }
                        context.getMob().setEntityType(entityType);
                        // The config stores the text exactly as the player typed it, not a
                        // rewritten form of the type.
                        context.getMob().getConfig().setSave("Type", input);
                        // The cache is rebuilt only after both the type and the config have
                        // changed.
                        context.getMob().buildCache();
                        return ChatPrompt.Response.ACCEPTED;
                    }).thenAcceptSync((result) -> context.openMenu(player));
                })
                .build();
    }
}
