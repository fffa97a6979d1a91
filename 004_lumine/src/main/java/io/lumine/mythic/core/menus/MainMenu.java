/*
 * Builds the main menu for a player by adding the shared page buttons, then binding click actions
 * to its named icons. Only the item browser icon opens another menu; the other browser icons just
 * play a villager refusal sound.
 */
package io.lumine.mythic.core.menus;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class MainMenu extends MythicMenu<Player> {

    public MainMenu(MythicBukkit plugin, MenuManager menuManager) {
        super(plugin, menuManager, "/menus/main.yml");
    }

    @Override
    public EditableMenuBuilder<Player> build(EditableMenuBuilder<Player> builder) {
        // The builder is reassigned because the icons below are looked up on whatever builder
        // addPageButtons returns.
        builder = addPageButtons(builder);

        // getIcon yields an Optional, so an icon missing from the layout gets no click action and
        // raises no error.
        builder.getIcon("BUTTON_MOBBROWSER").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }));

        builder.getIcon("BUTTON_ITEMBROWSER").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            // Opens the item browser before playing the book sound.
            this.getMenuManager().getItemBrowseMenu().open(player);
            player.playSound(player.getLocation(), Sound.ITEM_BOOK_PUT, 1f, 1f);
        }));

        builder.getIcon("BUTTON_DTBROWSER").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }));

        builder.getIcon("BUTTON_RANDOMSPAWNINGBROWSER").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }));

        builder.getIcon("BUTTON_SPAWNERBROWSER").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }));

        return builder;
    }
}
