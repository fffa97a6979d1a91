/*
 * Provides the mob-editor button for a mob's display name: the lore shows the current name, and
 * left-click closes the inventory and takes the new name from chat. A reply other than cancel is
 * set on the mob as a placeholder string, saved as typed under the Display config key, and
 * followed by a cache rebuild; the menu reopens once the prompt is accepted.
 */
package io.lumine.mythic.core.menus.mobs.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.mobs.MobEditorButton;
import io.lumine.mythic.core.menus.mobs.MobEditorButtons;
import io.lumine.mythic.core.menus.mobs.MobEditorMenuContext;

import org.bukkit.Material;

public class EditDisplayButton extends MobEditorButton {

    public EditDisplayButton(MobEditorButtons parent, int sort) {
        super(parent, sort);
    }

    @Override
    public String getLabel() {
        return "Display Name";
    }

    @Override
    public Icon<MobEditorMenuContext> getIcon() {
        return IconBuilder.create()
                .material(Material.NAME_TAG)
                .name("<green>Set Display Name")
                .lore(context -> Lists.newArrayList("&c",
                        "<yellow>Current: <white>" + context.getMob().getDisplayName()))
                .click((context, player) -> {
                    CommandHelper.sendEditorMessage(player,
                            "Type in the Display Name you'd like to use.",
                            "Type cancel to abort editing.");
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                                // Matched ignoring case, so CANCEL also aborts; the name is left
                                // unchanged and the menu still reopens.
                                if (input.equalsIgnoreCase("cancel"))
                                    return ChatPrompt.Response.ACCEPTED;
                                MythicMob editing = context.getMob();
                                // The mob gets the parsed placeholder form while the config keeps
                                // the raw typed text.
                                editing.setDisplayName(PlaceholderString.of(input));
                                editing.getConfig().setSave("Display", input);
                                editing.buildCache();
                                return ChatPrompt.Response.ACCEPTED;
                            }).thenAcceptSync(in -> context.openMenu(player));
                })
                .build();
    }
}
