/*
 * Makes one editor button that shows a spawner attribute's current value and lets the player type
 * a new value in chat. The typed text goes to the spawner manager under the given attribute key.
 * The spawner is saved only when the manager accepts the value, and the editor is then reopened.
 */
package io.lumine.mythic.core.menus.spawners.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.menus.spawners.SpawnerEditorButton;
import io.lumine.mythic.core.menus.spawners.SpawnerEditorButtons;
import io.lumine.mythic.core.menus.spawners.SpawnerEditorMenuContext;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.function.Function;

import org.bukkit.Material;

public class EditSpawnerAttrButton extends SpawnerEditorButton {
	private final String label;
	private final String attribute;
	private final Material icon;
	/**
	 * Reads the displayed value from the spawner; a null result is shown as "None".
	 */
	private final Function<MythicSpawner, String> currentValue;
	private final String hint;
	
	public EditSpawnerAttrButton(SpawnerEditorButtons parent, int sort, String label, String attribute, Material icon, Function<MythicSpawner, String> currentValue, String hint) {
		super(parent, sort);
		this.label = label;
		this.attribute = attribute;
		this.icon = icon;
		this.currentValue = currentValue;
		this.hint = hint;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Icon<SpawnerEditorMenuContext> getIcon() {
		return IconBuilder.<SpawnerEditorMenuContext>create()
				.material(icon)
				.name("<green>Set " + label)
				.hideFlags()
				.lore(context -> {
					String value;
					// Both exceptions and errors from the getter are caught, so one bad value
					// shows "None" instead of breaking the whole menu.
					try {
						value = currentValue.apply(context.getSpawner());
					} catch (Exception | Error ex) {
						value = null;
					}
					return Lists.newArrayList(
							"&c",
							"<yellow>Current: <white>" + (value == null ? "None" : value),
							"<red> ",
							"<gray>⊳ <yellow>Click to Edit"
							);
				})
				.click((context, player) -> {
					CommandHelper.sendEditorMessage(player, "Type in the " + label + " value you'd like to use.", hint, "Type cancel to abort editing.");
					player.closeInventory();
					
					ChatPrompt.listen(player, input -> {
						// A reply of "cancel", in any case, leaves the attribute unchanged, but
						// the editor still reopens afterwards.
						if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;
						
						MythicSpawner spawner = context.getSpawner();
						// The manager returns false when it rejects the text. In that case
						// TRY_AGAIN keeps the prompt listening for another reply instead of
						// reopening the menu.
						if (!MythicBukkit.inst().getSpawnerManager().setSpawnerAttribute(spawner, attribute, input)) {
							CommandHelper.sendError(player, "Invalid value for " + label);
							return ChatPrompt.Response.TRY_AGAIN;
						}
						// Saving happens only after the manager accepts the value.
						spawner.save();
						return ChatPrompt.Response.ACCEPTED;
					}).thenAcceptSync(in -> context.openMenu(player));
				})
				.build();
	}
}
