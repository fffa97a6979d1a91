/*
 * A button that edits one numeric config value through chat: its lore shows the stored value, and
 * a click closes the inventory and asks for input. The next chat message clears, stores or rejects
 * the value before the menu is reopened.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;

import org.bukkit.Material;

public class ConfigNumberPromptButton extends ComponentMenuButton<ItemComponentEditorMenuContext> {

    private final Material material;
    private final String name;
    private final String configPath;
    private final String prompt;

    public ConfigNumberPromptButton(int sortIndex, Material material, String name, String configPath, String prompt) {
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
            .lore((ac) -> Lists.newArrayList("&c", "<yellow>Current: <white>" + ac.getItem().getConfig().getString(configPath, "<none>")))
            .click((ac, p) -> {
                CommandHelper.sendEditorMessage(p, this.prompt, "Type cancel to abort editing.");
                // The inventory is closed so the player can type the answer in chat.
                p.closeInventory();

                ChatPrompt.listen(p, (input) -> {
                    // cancel and clear match in any letter case; cancel leaves the config
                    // untouched.
                    if (input.equalsIgnoreCase("cancel")) {
                        return ChatPrompt.Response.ACCEPTED;
                    }
                    var item = ac.getItem();
                    if (input.equalsIgnoreCase("clear")) {
                        item.getConfig().unsetSave(this.configPath);
                    } else {
                        try {
                            // For example 2.5 is saved as the float 2.5; text like abc throws and
                            // is reported, nothing is saved and no reload runs.
                            float value = Float.parseFloat(input);
                            item.getConfig().setSave(this.configPath, value);
                        } catch (NumberFormatException ex) {
                            CommandHelper.sendEditorMessage(p, Text.colorize("<red>Invalid number: <white>" + input), "");
                            return ChatPrompt.Response.ACCEPTED;
                        }
                    }
                    item.loadItem();
                    item.buildItemCache();
                    return ChatPrompt.Response.ACCEPTED;
                }).thenAcceptSync((__) -> {
                    // Every branch above returns ACCEPTED, so cancel, clear, a save and a rejected
                    // number all end the same way here.
                    ac.openMenu(p);
                });
            })
            .build();
    }
}
