/*
 * Builds a generic mob-editor menu button for one mob attribute, driven by three supplied
 * functions: one reads the current value for the lore, one applies a typed value to the mob, and
 * one resets it. Left-click closes the inventory and waits for a chat reply; any reply other than
 * cancel is applied to the mob, written to its config under the config key, and followed by a
 * cache rebuild before the menu reopens. Right-click resets the mob, removes the key from its
 * config, rebuilds the cache and reopens the menu at once.
 */
package io.lumine.mythic.core.menus.mobs.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.mobs.MobEditorButton;
import io.lumine.mythic.core.menus.mobs.MobEditorButtons;
import io.lumine.mythic.core.menus.mobs.MobEditorMenuContext;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Material;

public class EditAttrButton extends MobEditorButton {

    private String attribute;
    private Material icon;
    private Function<MythicMob, String> currentValue;
    private BiConsumer<MythicMob, String> saveValue;
    private Consumer<MythicMob> resetValue;
    /**
     * Config key override; when null, the attribute label doubles as the config key.
     */
    private String option;

    public EditAttrButton(MobEditorButtons parent, int sort, String attribute, Material icon, Function<MythicMob, String> currentValue, BiConsumer<MythicMob, String> saveValue, Consumer<MythicMob> resetValue) {
        // Passes a null option, so the label is also used as the config key.
        this(parent, sort, attribute, null, icon, currentValue, saveValue, resetValue);
    }

    public EditAttrButton(MobEditorButtons parent, int sort, String attribute, String option, Material icon, Function<MythicMob, String> currentValue, BiConsumer<MythicMob, String> saveValue, Consumer<MythicMob> resetValue) {
        super(parent, sort);
        this.attribute = attribute;
        this.icon = icon;
        this.currentValue = currentValue;
        this.saveValue = saveValue;
        this.resetValue = resetValue;
        this.option = option;
    }

    @Override
    public String getLabel() {
        return attribute;
    }

    /**
     * With attribute "Health" and option null this returns "Health"; with option "speed" it
     * returns "speed" whatever the label is.
     */
    private String getConfigKey() {
        return this.option == null ? this.attribute : this.option;
    }

    @Override
    public Icon<MobEditorMenuContext> getIcon() {
        return IconBuilder.create()
                .material(this.icon)
                .name("<green>Set " + this.attribute)
                .hideFlags()
                .lore(context -> {
                    String currentVal;
                    // Any Exception or Error thrown by the reader is caught so the lore still
                    // renders, and the value then shows as None, just as for a null result.
                    try {
                        currentVal = this.currentValue.apply(context.getMob());
                    } catch (Exception | Error ex) {
                        currentVal = null;
                    }
                    return Lists.newArrayList("&c",
                            "<yellow>Current: <white>" + (currentVal == null ? "None" : currentVal),
                            "<red> ",
                            "<gray>⊳ <yellow>Left-Click to Edit Attribute",
                            "<gray>⊳ <yellow>Right-Click to Reset Attribute");
                })
                .click((context, player) -> {
                    CommandHelper.sendEditorMessage(player,
                            "Type in the " + this.attribute + " Value you'd like to use.",
                            "<white>You can use math and placeholders, such as <aqua><mob.level>",
                            "Type cancel to abort editing.");
                    player.closeInventory();
                    ChatPrompt.listen(player, input -> {
                                // Matched ignoring case; returning ACCEPTED without touching the
                                // mob ends the prompt, so the menu still reopens.
                                if (input.equalsIgnoreCase("cancel"))
                                    return ChatPrompt.Response.ACCEPTED;
                                MythicMob editing = context.getMob();
                                this.saveValue.accept(editing, input);
                                editing.getConfig().setSave(getConfigKey(), input);
                                // Runs last, after both the mob and its config hold the new value.
                                editing.buildCache();
                                return ChatPrompt.Response.ACCEPTED;
                            }).thenAcceptSync(in -> context.openMenu(player));
                })
                .rightClick((context, player) -> {
                    MythicMob editing = context.getMob();
                    this.resetValue.accept(editing);
                    // Reset uses the same key as the save path, so it removes exactly the entry
                    // that left-click writes.
                    editing.getConfig().unsetSave(getConfigKey());
                    editing.buildCache();
                    context.openMenu(player);
                })
                .build();
    }
}
