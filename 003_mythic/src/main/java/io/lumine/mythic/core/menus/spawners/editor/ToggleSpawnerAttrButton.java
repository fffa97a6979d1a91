/*
 * Makes one editor button for a boolean spawner attribute. The button shows the current state as a
 * dye colour and a lore line. Each click writes the inverted value back through the spawner
 * manager as the string "true" or "false", saves the spawner, and reopens the editor.
 */
package io.lumine.mythic.core.menus.spawners.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.spawners.SpawnerEditorButton;
import io.lumine.mythic.core.menus.spawners.SpawnerEditorButtons;
import io.lumine.mythic.core.menus.spawners.SpawnerEditorMenuContext;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.Material;

public class ToggleSpawnerAttrButton extends SpawnerEditorButton {
	private final String label;
	private final String attribute;
	/**
	 * Tested on every render and click, so the button always reflects the spawner's live state.
	 */
	private final Predicate<MythicSpawner> currentValue;
	
	public ToggleSpawnerAttrButton(SpawnerEditorButtons parent, int sort, String label, String attribute, Predicate<MythicSpawner> currentValue) {
		super(parent, sort);
		this.label = label;
		this.attribute = attribute;
		this.currentValue = currentValue;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Icon<SpawnerEditorMenuContext> getIcon() {
		return IconBuilder.<SpawnerEditorMenuContext>create()
				.material((Function<SpawnerEditorMenuContext, Material>) context -> currentValue.test(context.getSpawner()) ? Material.LIME_DYE : Material.GRAY_DYE)
				.name("<green>" + label)
				.hideFlags()
				.lore(context -> {
					return Lists.newArrayList(
							"&c",
							"<yellow>Current: <white>" + currentValue.test(context.getSpawner()),
							"<red> ",
							"<gray>⊳ <yellow>Click to Toggle"
							);
				})
				.click((context, player) -> {
					MythicSpawner spawner = context.getSpawner();
					// The new value is the inverse of the live state. For example, a true
					// predicate sends "false" to setSpawnerAttribute.
					boolean next = !currentValue.test(spawner);
					MythicBukkit.inst().getSpawnerManager().setSpawnerAttribute(spawner, attribute, String.valueOf(next));
					spawner.save();
					player.playSound(player.getLocation(), "ui.button.click", 1, 1);
					// Reopening redraws this button with its new dye and lore.
					context.openMenu(player);
				})
				.build();
	}
}
