/*
 * Builds the chest menu for editing one spawner. Its buttons are narrowed by a text filter kept in
 * the context. The fixed icons from the layout file handle going back, teleporting, resetting
 * timers, searching and deleting. The search and delete icons close the inventory and read the
 * player's next chat message through ChatPrompt before reopening a menu.
 */
package io.lumine.mythic.core.menus.spawners;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

public class SpawnerEditorMenu extends MythicMenu<SpawnerEditorMenuContext> {
	private SpawnerEditorButtons buttons;
	
	public SpawnerEditorMenu(MythicBukkit plugin, MenuManager manager) {
		super(plugin, manager, "/menus/spawner-editor.yml");
		buttons = new SpawnerEditorButtons();
	}	
	
	/**
	 * Opens the editor from a bare spawner, with a fresh SpawnerMenuContext as the browse menu
	 * that the back action returns to.
	 */
	public void open(Player player, MythicSpawner mythicSpawner) {
		open(player, new SpawnerEditorMenuContext(mythicSpawner, new SpawnerMenuContext()));
	}
	
	@Override
	public void open(Player player, SpawnerEditorMenuContext context) {
		// Copies the shared button list so that removeIf below never shrinks the list held by
		// SpawnerEditorButtons.
		List<SpawnerEditorButton> buttons = Lists.newArrayList(this.buttons.getButtons());
		if (context.hasFilter()) {
			// Both sides are upper-cased with Locale.ROOT, so the match is a case-insensitive
			// substring test: the filter "rad" keeps a label such as "Radius".
			String filter = context.getFilter().toUpperCase(Locale.ROOT);
			buttons.removeIf(button -> !button.getLabel().toUpperCase(Locale.ROOT).contains(filter));
		}
		
		open(player, context, Text.colorize("Editing Spawner: " + context.getSpawner().getInternalName()), buttons);
	}
	
	@Override
	public EditableMenuBuilder<SpawnerEditorMenuContext> build(EditableMenuBuilder<SpawnerEditorMenuContext> builder) {
		// Page buttons are added first, and each named icon is wired only if the layout defines
		// it.
		builder = addPageButtons(builder);
		builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder()
				.click((context, player) -> {
					context.openPreviousMenu(player);
				})
		);
		
		builder.getIcon("SPAWNER_BUTTON").ifPresent(icon -> icon.getBuilder()
				.name(context -> "<gold>" + context.getSpawner().getInternalName())
				.lore(context -> {
					// The spawner description is extended with hints for the two click actions.
					List<String> lore = SpawnerBrowseMenu.describeSpawner(context.getSpawner());
					lore.add("<red> ");
					lore.add("<gray>⊳ <yellow>Left-Click to Teleport");
					lore.add("<gray>⊳ <yellow>Right-Click to Reset Timers");
					return lore;
				})
				.hideFlags()
				.click((context, player) -> {
					// The inventory is closed before moving the player; on Folia the teleport is
					// asynchronous.
					player.closeInventory();
					if (ServerVersion.isFolia()) {
						player.teleportAsync(BukkitAdapter.adapt(context.getSpawner().getLocation()));
					} else {
						player.teleport(BukkitAdapter.adapt(context.getSpawner().getLocation()));
					}
					player.playSound(player.getLocation(), "block.respawn_anchor.deplete", 1, 2);
				})
				.rightClick((context, player) -> {
					context.getSpawner().resetTimers();
					player.playSound(player.getLocation(), "entity.experience_orb.pickup", 1, 1);
					// Reopening redraws the icon so its lore reflects the reset timers.
					context.openMenu(player);
				})
		);

		builder.getIcon("SEARCH_BUTTON").ifPresent(icon -> icon.getBuilder()
				.lore(context -> Lists.newArrayList("<red> ","<yellow>Filter<white>: <white>" + (context.hasFilter() ? context.getFilter() : "None")))
				.click((context, player) -> {
					player.closeInventory();
					CommandHelper.sendEditorMessage(player, "Type in the text you'd like to search for:", "<gray>Type cancel to abort filtering.");
					ChatPrompt.listen(player, input -> {
						// On "cancel" the old filter stays, and the menu still reopens through
						// thenAcceptSync.
						if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;
						context.setFilter(input);
						return ChatPrompt.Response.ACCEPTED;
					}).thenAcceptSync(in -> open(player, context));
				})
		);
		
		builder.getIcon("SEARCH_RESET_BUTTON").ifPresent(icon -> icon.getBuilder()
				.click((context, player) -> {
					context.clearFilter();
					open(player, context);
				})
		);
		
		builder.getIcon("DELETE_BUTTON").ifPresent(icon -> icon.getBuilder()
				.hideFlags(false)
				.click((context, player) -> {
					// Only the exact, case-sensitive text DELETE removes the spawner; any other
					// reply reopens this editor.
					CommandHelper.sendEditorMessage(player, "Type <red>DELETE <white>to confirm deleting", "Type anything else to abort");
					player.closeInventory();
					
					ChatPrompt.listen(player, input -> {
						if (!input.equals("DELETE")) {
							context.openMenu(player);
							return ChatPrompt.Response.ACCEPTED;
						}
						
						// After removal the handler opens the browse menu itself, so the
						// thenAcceptSync step does nothing.
						getPlugin().getSpawnerManager().removeSpawner(context.getSpawner());
						context.openPreviousMenu(player);
						player.playSound(player.getLocation(), "entity.zombie.break_wooden_door", 1, 1);
						return ChatPrompt.Response.ACCEPTED;
					}).thenAcceptSync(in -> {});
				})
		);
		
		return builder;
	}
}
