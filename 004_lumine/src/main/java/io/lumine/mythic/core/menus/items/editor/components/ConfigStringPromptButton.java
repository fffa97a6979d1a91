/*
 * A button that edits a single string config value through chat: the lore shows the stored text,
 * and a click prompts for a line. It then stores the typed line, optionally passed through
 * MythicConfig.normalizeNamespacedKey, or clears the key, and finally reloads the item and reopens
 * the menu.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;

import org.bukkit.Material;

public class ConfigStringPromptButton extends ComponentMenuButton<ItemComponentEditorMenuContext> {

    private final Material material;
    private final String name;
    private final String configPath;
    private final String prompt;
    /**
     * The menus set it true for Sound, Model, EquipSound and CameraOverlay and false for Animation
     * and Slot.
     */
    private final boolean normalizeNamespacedKey;

    public ConfigStringPromptButton(int sortIndex, Material material, String name, String configPath, String prompt, boolean normalizeNamespacedKey) {
        super(sortIndex);
        this.material = material;
        this.name = name;
        this.configPath = configPath;
        this.prompt = prompt;
        this.normalizeNamespacedKey = normalizeNamespacedKey;
    }

    @Override
    public Icon<ItemComponentEditorMenuContext> getIcon() {
        return IconBuilder.<ItemComponentEditorMenuContext>create()
            .material(this.material)
            .name(this.name)
            .lore((ac) -> Lists.newArrayList("&c", "<yellow>Current: <white>" + ac.getItem().getConfig().getString(configPath, "<none>")))
            .click((ac, p) -> {
                CommandHelper.sendEditorMessage(p, this.prompt, "Type cancel to abort editing.");
                p.closeInventory();

                ChatPrompt.listen(p, (input) -> {
                    // cancel returns without touching the config; both it and clear are matched
                    // ignoring case.
                    if (input.equalsIgnoreCase("cancel")) {
                        return ChatPrompt.Response.ACCEPTED;
                    }
                    var item = ac.getItem();
                    if (input.equalsIgnoreCase("clear")) {
                        item.getConfig().unsetSave(this.configPath);
                    } else {
                        // Without normalization the line is saved exactly as typed, with no
                        // trimming or checks, so any text is accepted.
                        String value = this.normalizeNamespacedKey ? MythicConfig.normalizeNamespacedKey(input) : input;
                        item.getConfig().setSave(this.configPath, value);
                    }
                    // The reload and cache rebuild run after both the clear and the save branch,
                    // but not after cancel.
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
