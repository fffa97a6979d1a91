/*
 * Builds the item-editor button that shows and sets an item's armor trim. The lore reads the
 * "Trim" or "Options.Trim" shorthand first and falls back to separate Material and Pattern keys
 * under either prefix. A click prompts in chat for a "material.pattern" line. The input is saved
 * as the "Trim" shorthand after every other trim key is cleared, then the item is reloaded, its
 * cache rebuilt and the menu reopened.
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

public class EditTrimButton extends ItemEditorButton {

	public EditTrimButton(ItemEditorButtons parent, int sort) {
		super(parent, sort);
	}

	@Override
	public Icon<ItemEditorMenuContext> getIcon() {
		return IconBuilder.<ItemEditorMenuContext>create()
				.material(Material.SMITHING_TABLE)
				.name("<green>Trim")
				.lore(context -> {
					MythicConfig config = context.getItem().getConfig();
					String current = config.getString("Trim", null);
					if (current == null) {
						current = config.getString("Options.Trim", null);
					}
					if (current == null) {
						// When only one split key is set, the other gets a default for display.
						// Pattern "coast" alone shows as "iron.coast", and Material "gold" alone
						// shows as "gold.wild".
						String material = config.getString("Trim.Material", config.getString("Options.Trim.Material", null));
						String pattern = config.getString("Trim.Pattern", config.getString("Options.Trim.Pattern", null));
						if (material != null || pattern != null) {
							current = (material == null ? "iron" : material) + "." + (pattern == null ? "wild" : pattern);
						}
					}
					if (current == null) {
						current = "<none>";
					}
					return Lists.newArrayList("&c",
							"<yellow>Current: <white>" + current);
				})
				.click((context, player) -> {
					CommandHelper.sendEditorMessage(player, "Type the trim as material.pattern (or 'clear').", "Type cancel to abort editing.");
					player.closeInventory();
					ChatPrompt.listen(player, input -> {
						if (input.equalsIgnoreCase("cancel")) {
							return ChatPrompt.Response.ACCEPTED;
						}
						MythicItem item = context.getItem();
						MythicConfig config = item.getConfig();
						// "clear" removes all six trim keys, shorthand and split forms under both
						// prefixes, so none of the lore's fallbacks can still find a trim.
						if (input.equalsIgnoreCase("clear")) {
							for (String key : List.of("Trim", "Options.Trim", "Trim.Material", "Trim.Pattern", "Options.Trim.Material", "Options.Trim.Pattern")) {
								config.unsetSave(key);
							}
						} else {
							String trimmed = input.trim();
							String material = "iron";
							String pattern = trimmed;
							// The input is split at its first dot only. "gold.coast" gives
							// material "gold" and pattern "coast", while a bare "coast" keeps the
							// default material "iron". The saved shorthand stays exactly as typed.
							String[] parts = trimmed.split("\\.", 2);
							if (parts.length > 1) {
								material = parts[0];
								pattern = parts[1];
							}
							NamespacedKey materialKey = toKey(material);
							NamespacedKey patternKey = toKey(pattern);
							// An unknown material or pattern only produces a warning; the input is
							// still saved below.
							if (materialKey == null || Registry.TRIM_MATERIAL.get(materialKey) == null) {
								CommandHelper.sendEditorMessage(player, "<yellow>Warning: Trim material not found: <white>" + material, "");
							}
							if (patternKey == null || Registry.TRIM_PATTERN.get(patternKey) == null) {
								CommandHelper.sendEditorMessage(player, "<yellow>Warning: Trim pattern not found: <white>" + pattern, "");
							}
							// Clear every other trim key so only the shorthand remains
							config.unsetSave("Options.Trim");
							config.unsetSave("Trim.Material");
							config.unsetSave("Trim.Pattern");
							config.unsetSave("Options.Trim.Material");
							config.unsetSave("Options.Trim.Pattern");
							config.setSave("Trim", trimmed); // store the material.pattern shorthand
						}
						item.loadItem();
						item.buildItemCache();
						return ChatPrompt.Response.ACCEPTED;
					}).thenAcceptSync(in -> context.openMenu(player));
				})
				.build();
	}

	/**
	 * Lower-cases the name and adds the "minecraft:" namespace when none is given, so "Gold"
	 * becomes "minecraft:gold" while "custom:gold" keeps its own namespace. Null or blank input
	 * returns null, which the caller reports as not found.
	 */
	private static NamespacedKey toKey(String input) {
		if (input == null || input.isBlank()) return null;
		String lower = input.toLowerCase(Locale.ROOT);
		if (!lower.contains(":")) {
			lower = "minecraft:" + lower;
		}
		return NamespacedKey.fromString(lower);
	}
}
