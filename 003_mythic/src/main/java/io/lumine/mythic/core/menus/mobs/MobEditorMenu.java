/*
 * Shows the editor for one mob as a page of the shared MobEditorButtons, narrowed by the context's
 * search text, and wires the menu's fixed icons. Every handler reads or edits the
 * MobEditorMenuContext, then reopens through open or through the context, so the mob, the search
 * text and the browser state survive each round. Deleting needs a typed chat confirmation and
 * works only for MobType mobs.
 */
package io.lumine.mythic.core.menus.mobs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.menus.MenuManager;
import io.lumine.mythic.core.menus.MythicMenu;
import io.lumine.mythic.core.mobs.MobType;

import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

public class MobEditorMenu extends MythicMenu<MobEditorMenuContext> {
	/**
	 * Built once per menu and shared by every player's view; open copies it before filtering.
	 */
	private MobEditorButtons buttons;

	public MobEditorMenu(MythicBukkit plugin, MenuManager manager) {
		super(plugin, manager, "/menus/mob-editor.yml");
		this.buttons = new MobEditorButtons();
	}

	public void open(Player player, MythicMob mythicMob) {
		open(player, new MobEditorMenuContext(mythicMob, new MobMenuContext()));
	}

	@Override
	public void open(Player player, MobEditorMenuContext context) {
		// A copy, so removing non-matching buttons never shrinks the shared list.
		List<MobEditorButton> buttons = Lists.newArrayList(this.buttons.getButtons());

		if (context.hasFilter()) {
			// Matching ignores case by upper-casing both sides with the root locale, so the filter
			// 'spe' keeps Movement Speed, Attack Speed and Flying Speed.
			String filter = context.getFilter().toUpperCase(Locale.ROOT);
			buttons.removeIf(button -> !button.getLabel().toUpperCase(Locale.ROOT).contains(filter));
		}

		this.open(player, context, Text.colorize("Editing Mob: " + context.getMob().getInternalName()), buttons);
	}

	@Override
	public EditableMenuBuilder<MobEditorMenuContext> build(EditableMenuBuilder<MobEditorMenuContext> builder) {
		builder = this.addPageButtons(builder);

		// Handle back button
		builder.getIcon("BACK_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
			// Returns to the browser with the context it came from, so the mode, pack and search
			// there are as the player left them.
			context.openPreviousMenu(player);
		}));

		builder.getIcon("MOB_BUTTON").ifPresent(icon -> icon.getBuilder()
				.name("<green>Get Mob Egg")
				.lore(context -> Lists.newArrayList(
								"<red> ",
								"<yellow>Type<white>: <white>" + context.getMob().getEntityType(),
								"<yellow>Pack<white>: <white>" + describePack(context),
								"<red> ",
								"<gray>⊳ <yellow>Left-Click to get Mob Egg",
								"<gray>⊳ <yellow>Right-Click to Spawn Here"
				))
				.hideFlags(false)
				.click((context, player) -> {
					// Left click runs the egg command as the player with the mob's internal name;
					// right click closes the menu and spawns one copy through the spawn command.
					player.performCommand("mythicmobs egg get " + context.getMob()
							.getInternalName());
					player.playSound(player.getLocation(), "entity.experience_orb.pickup", 1, 1);
				})
				.rightClick((context, player) -> {
					player.closeInventory();
					player.performCommand("mythicmobs mobs spawn " + context.getMob()
							.getInternalName() + " 1");
				}));

		// Handle filtering
		builder.getIcon("SEARCH_BUTTON").ifPresent(icon -> icon.getBuilder()
				.lore(context -> Lists.newArrayList(
						"<red> ",
						"<yellow>Filter<white>: <white>" + (context.hasFilter() ? context.getFilter() : "None")
				))
				.click((context, player) -> {
					player.closeInventory();
					CommandHelper.sendEditorMessage(player, "Type in the text you'd like to search for:", "<gray>Type cancel to abort filtering.");
					ChatPrompt.listen(player, (input) -> {
								// Cancel keeps the current search; both branches reopen the editor
								// from the sync callback.
								if (input.equalsIgnoreCase("cancel")) {
									return ChatPrompt.Response.ACCEPTED;
								}
								context.setFilter(input);
								return ChatPrompt.Response.ACCEPTED;
							})
							.thenAcceptSync(in -> {
								this.open(player, context);
							});
						}));

		builder.getIcon("SEARCH_RESET_BUTTON").ifPresent(icon -> icon.getBuilder()
				.click((context, player) -> {
					context.clearFilter();
					this.open(player, context);
				}));

		// Handle destruction of mobs
		builder.getIcon("DELETE_BUTTON").ifPresent(icon -> icon.getBuilder()
				.hideFlags(false)
				.click((context, player) -> {
					// Handle mob types
					var mob = context.getMob();
					// Only MobType mobs can be deleted here; any other mob gets an error and the
					// menu stays open.
					if (mob instanceof MobType mobType) {
						CommandHelper.sendEditorMessage(player, "Type <red>DELETE <white>to confirm deleting", "Type anything else to abort");
						player.closeInventory();
						ChatPrompt.listen(player, (input) -> {
							// The check is exact and case-sensitive, so typing 'delete' aborts and
							// reopens the editor.
							if (!input.equals("DELETE")) {
								context.openMenu(player);
								return ChatPrompt.Response.ACCEPTED;
							}
							// After deletion the editor is not reopened; the player goes back to
							// the browser instead.
							this.getPlugin().getMobManager().deleteMob(mobType);
							context.openPreviousMenu(player);
							player.playSound(player.getLocation(), "entity.zombie.break_wooden_door", 1, 1);
							return ChatPrompt.Response.ACCEPTED;
						})
								.thenAcceptSync(in -> {});
						// Handle Internal
					} else {
						CommandHelper.sendError(player, "This mob type cannot be deleted from the editor.");
					}
				}));

		return builder;
	}

	/**
	 * Falls back to None when the mob is not a MobType or has no pack.
	 */
	private static String describePack(MobEditorMenuContext context) {
		if (context.getMob() instanceof MobType mobType && mobType.getPack() != null) {
			return mobType.getPack().getName();
		}
		return "None";
	}
}
