/*
 * Opens an editor menu for one spawner, titled with its internal name and filled with a button set
 * created once per menu.
 */
package io.lumine.mythic.core.menus.spawners;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class SpawnerEditorMenu extends MythicMenu<SpawnerEditorMenuContext> {

	/**
	 * Created once in the constructor and reused by every open.
	 */
	private SpawnerEditorButtons buttons;
	
	public SpawnerEditorMenu(MythicBukkit plugin, MenuManager manager) {
		super(plugin, manager, "/menus/spawner-editor.yml");
		
		this.buttons = new SpawnerEditorButtons();
	}
	
	/**
	 * Opens the spawner edit menu for a player and a spawner
	 */
	public void open(Player player, MythicSpawner mythicSpawner) {
		// Convenience entry point that wraps the spawner together with a fresh spawner menu
		// context.
		this.open(player, new SpawnerEditorMenuContext(mythicSpawner, new SpawnerMenuContext()));
	}
	
	@Override
	public void open(Player player, SpawnerEditorMenuContext context) {
		// Copies the button list so each opened menu gets its own list rather than the shared one.
		final ArrayList<SpawnerEditorButton> buttons = Lists.newArrayList(this.buttons.getButtons());
		this.open(player, context, Text.colorize("编辑刷怪笼：" + context.getSpawner().getInternalName()), buttons);
	}
	
	@Override
	public EditableMenuBuilder<SpawnerEditorMenuContext> build(EditableMenuBuilder<SpawnerEditorMenuContext> builder) {
		builder = this.addPageButtons(builder);
		
		// The back button is wired only if the layout defines a BACK_BUTTON icon, and clicking it
		// returns to the previous menu.
		builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder()
				.click((context, player) -> context.openPreviousMenu(player)));
		
		return builder;
	}
}
