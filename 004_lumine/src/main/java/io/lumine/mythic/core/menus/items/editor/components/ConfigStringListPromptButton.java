/*
 * A button that edits a string-list config value through chat: the lore joins the stored entries,
 * and a click prompts for a comma-separated line. That line is split, trimmed and saved as a list,
 * or the key is cleared, and then the item is reloaded and the menu reopened.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;

public class ConfigStringListPromptButton extends ComponentMenuButton<ItemComponentEditorMenuContext> {

    private final Material material;
    private final String name;
    private final String configPath;
    private final String prompt;

    public ConfigStringListPromptButton(int sortIndex, Material material, String name, String configPath, String prompt) {
        super(sortIndex);
        this.material = material;
        this.name = name;
        this.configPath = configPath;
        this.prompt = prompt;
    }

    @Override
    public Icon<ItemComponentEditorMenuContext> getIcon() {
        return IconBuilder.<ItemComponentEditorMenuContext>create()
            .material(this.material)
            .name(this.name)
            .lore((ac) -> {
                List<String> values = ac.getItem().getConfig().getStringList(this.configPath);
                String current = values == null || values.isEmpty()
                        ? "<none>"
                        : String.join(", ", values);
                return Lists.newArrayList("&c", "<yellow>Current: <white>" + current);
            })
            .click((ac, p) -> {
                CommandHelper.sendEditorMessage(p, this.prompt, "Type cancel to abort editing.");
                // Closing the inventory frees the player to answer in chat.
                p.closeInventory();

                ChatPrompt.listen(p, (input) -> {
                    if (input.equalsIgnoreCase("cancel")) {
                        return ChatPrompt.Response.ACCEPTED;
                    }
                    var item = ac.getItem();
                    // Because clear is checked first and in any case, a list holding only the word
                    // clear cannot be entered.
                    if (input.equalsIgnoreCase("clear")) {
                        item.getConfig().unsetSave(this.configPath);
                    } else {
                        // For example ' zombie, ,skeleton ' gives [zombie, skeleton]: pieces that
                        // are blank after trimming are dropped.
                        List<String> values = Arrays.stream(input.split(","))
                                .map(String::trim)
                                .filter((value) -> !value.isEmpty())
                                .collect(Collectors.toList());
                        // Input made only of commas or spaces leaves nothing, so it is reported
                        // and the stored list is kept.
                        if (values.isEmpty()) {
                            CommandHelper.sendEditorMessage(p, "<red>Invalid list: <white>" + input, "");
                            return ChatPrompt.Response.ACCEPTED;
                        }
                        // The whole list replaces the stored one; entries are not merged or
                        // deduplicated.
                        item.getConfig().setSave(this.configPath, values);
                    }
                    item.loadItem();
                    item.buildItemCache();
                    return ChatPrompt.Response.ACCEPTED;
                }).thenAcceptSync((__) -> {
                    ac.openMenu(p);
                });
            })
            .build();
    }
}
