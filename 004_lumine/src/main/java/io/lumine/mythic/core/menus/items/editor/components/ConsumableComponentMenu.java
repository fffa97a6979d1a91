/*
 * Builds the editor screen for an item's Consumable settings with four buttons: a numeric consume
 * time, a particles toggle defaulting to true, and text prompts for animation and sound, with
 * sound normalized as a namespaced key. It reuses the shared detail layout and registers a reopen
 * callback for the same context. Its delete icon strips the whole Consumable section.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ConsumableComponentMenu extends MythicMenu<ItemComponentEditorMenuContext> {

    public ConsumableComponentMenu(MythicBukkit plugin, MenuManager manager) {
        super(plugin, manager, "/menus/item-component-detail.yml");
    }

    @Override
    public void open(Player player, ItemComponentEditorMenuContext context) {
        // The callback fetches this menu from the plugin's menu manager and reopens it with the
        // same context.
        context.setReopenMenu((p) -> MythicBukkit.inst().getMenuManager().getConsumableComponentMenu().open(p, context));

        // Animation is saved as typed while Sound is normalized, as set by the last constructor
        // flag.
        var buttons = Lists.<MenuData<ItemComponentEditorMenuContext>>newArrayList(
                new ConfigNumberPromptButton(0, Material.CLOCK, "<white>Consume Seconds", "Consumable.ConsumeSeconds", "Type the consume time in seconds (or 'clear')"),
            new ConfigToggleButton(1, Material.GLOWSTONE_DUST, "<white>Has Particles", "Consumable.HasParticles", true),
            new ConfigStringPromptButton(2, Material.BOW, "<white>Animation", "Consumable.Animation", "Type the animation key (or 'clear')", false),
                new ConfigStringPromptButton(3, Material.NOTE_BLOCK, "<white>Sound", "Consumable.Sound", "Type the sound key (or 'clear')", true)
        );

        this.open(player, context, Text.colorize("Consumable: " + context.getItem().getInternalName()), buttons);
    }

    @Override
    public EditableMenuBuilder<ItemComponentEditorMenuContext> build(EditableMenuBuilder<ItemComponentEditorMenuContext> builder) {
        // A layout without these icons leaves them without click actions.
        builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder().click((ac, p) -> ac.openPreviousMenu(p)));
        builder.getIcon("DELETE_BUTTON").ifPresent(icon -> icon.getBuilder().click((ac, p) -> {
            MythicItem item = ac.getItem();
            // ConsumeEffects is cleared too, although no button here edits it, so a delete also
            // drops any effects saved by other means.
            for (String key : List.of("Consumable", "Consumable.ConsumeSeconds", "Consumable.HasParticles", "Consumable.Animation", "Consumable.Sound", "Consumable.ConsumeEffects")) {
                item.getConfig().unsetSave(key);
            }
            // The reload and rebuild run once, after all keys are unset.
            item.loadItem();
            item.buildItemCache();
            ac.openMenu(p);
        }));
        return builder;
    }
}
