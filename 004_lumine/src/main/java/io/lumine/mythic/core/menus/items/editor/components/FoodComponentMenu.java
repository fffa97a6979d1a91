/*
 * Edits the Food settings of a custom item from a chest menu. Opening the menu stores a reopen
 * callback on the shared context and shows four buttons, each bound to one key under the Food
 * section of the item's config. The back icon returns to the previous menu. The delete icon clears
 * the whole section, reloads the item and reopens this menu.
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

public class FoodComponentMenu extends MythicMenu<ItemComponentEditorMenuContext> {

    public FoodComponentMenu(MythicBukkit plugin, MenuManager manager) {
        super(plugin, manager, "/menus/item-component-detail.yml");
    }

    @Override
    public void open(Player player, ItemComponentEditorMenuContext context) {
        // Lets code that holds only the context bring the player back here. The menu is looked up
        // through the manager on each call and opened with this same context.
        context.setReopenMenu(p -> MythicBukkit.inst().getMenuManager().getFoodComponentMenu().open(p, context));

        List<MenuData<ItemComponentEditorMenuContext>> buttons = Lists.newArrayList(
                new ConfigNumberPromptButton(0, Material.APPLE, "<white>Nutrition", "Food.Nutrition", "Type the nutrition value (or 'clear')"),
                new ConfigNumberPromptButton(1, Material.GOLDEN_APPLE, "<white>Saturation", "Food.Saturation", "Type the saturation value (or 'clear')"),
                new ConfigNumberPromptButton(2, Material.CLOCK, "<white>Eat Seconds", "Food.EatSeconds", "Type the eat time in seconds (or 'clear')"),
                new ConfigToggleButton(3, Material.CAKE, "<white>Can Always Eat", "Food.CanAlwaysEat", false)
        );

        // An item whose internal name is FireSword gets the title Food: FireSword.
        open(player, context, Text.colorize("Food: " + context.getItem().getInternalName()), buttons);
    }

    @Override
    public EditableMenuBuilder<ItemComponentEditorMenuContext> build(EditableMenuBuilder<ItemComponentEditorMenuContext> builder) {
        builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> context.openPreviousMenu(player)));

        builder.getIcon("DELETE_BUTTON").ifPresent(icon -> icon.getBuilder()
                .click((context, player) -> {
                    MythicItem item = context.getItem();
                    // Removing the section key and every child path leaves no Food value behind.
                    for (String key : List.of("Food", "Food.Nutrition", "Food.Saturation", "Food.EatSeconds", "Food.CanAlwaysEat")) {
                        item.getConfig().unsetSave(key);
                    }
                    // The item is reloaded only after the keys are gone, so it is rebuilt without
                    // food data, and the cache is then rebuilt from that state.
                    item.loadItem();
                    item.buildItemCache();
                    context.openMenu(player);
                }));

        return builder;
    }
}
