/*
 * Wires the main menu, whose layout is loaded from a bundled YAML resource, to its click handlers.
 * Each button is looked up by its icon key and is wired only if the layout defines that icon.
 * Paging buttons come from the base class. Clicks on the mob, item and spawner buttons open the
 * matching browse menu from the menu manager and play a book sound.
 */
package io.lumine.mythic.core.menus;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class MainMenu extends MythicMenu<Player> {

	public MainMenu(MythicBukkit plugin, MenuManager menuManager) {
		// The single-string base constructor loads this classpath resource and passes no pack or
		// menu config, so no shared-build policy or UI-element registration runs for this menu.
		super(plugin, menuManager, "/menus/main.yml");
	}
	
	@Override
	public EditableMenuBuilder<Player> build(EditableMenuBuilder<Player> builder) {
		// Runs first so NEXT_PAGE and PREVIOUS_PAGE get their handlers before the browser buttons
		// are wired on the same builder.
		builder = addPageButtons(builder);
		
		// Browser Buttons
		builder.getIcon("BUTTON_MOBBROWSER").ifPresent(icon -> {
			icon.getBuilder().click((in, pl) -> {
				// The browse menu is fetched from the manager at click time, not when the menu is
				// built. The sound plays after the new menu is opened.
				getMenuManager().getMobBrowseMenu().open(pl);
				pl.playSound(pl.getLocation(), Sound.ITEM_BOOK_PUT, 1, 1);
			});
		});
		
		builder.getIcon("BUTTON_ITEMBROWSER").ifPresent(icon -> {
			icon.getBuilder().click((in, pl) -> {
				getMenuManager().getItemBrowseMenu().open(pl);
				pl.playSound(pl.getLocation(), Sound.ITEM_BOOK_PUT, 1, 1);
			});
		});
		
		builder.getIcon("BUTTON_DTBROWSER").ifPresent(icon -> {
			icon.getBuilder().click((in, pl) -> {
				// TODO drop table browser
				pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
				CommandHelper.sendError(pl, "The Drop Table Browser is not available yet.");
			});
		});
		
		builder.getIcon("BUTTON_RANDOMSPAWNINGBROWSER").ifPresent(icon -> {
			icon.getBuilder().click((in, pl) -> {
				// TODO random spawning browser
				pl.playSound(pl.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
				CommandHelper.sendError(pl, "The Random Spawning Browser is not available yet.");
			});
		});
		
		builder.getIcon("BUTTON_SPAWNERBROWSER").ifPresent(icon -> {
			icon.getBuilder().click((in, pl) -> {
				getMenuManager().getSpawnerBrowseMenu().open(pl);
				pl.playSound(pl.getLocation(), Sound.ITEM_BOOK_PUT, 1, 1);
			});
		});
		
		return builder;
	}
	
}
