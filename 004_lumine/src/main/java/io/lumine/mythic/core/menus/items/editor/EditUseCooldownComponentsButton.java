/*
 * Builds the item-editor button for the use-cooldown component. Its lore summarizes the
 * "UseCooldown" section of the item's config, and a click opens the use-cooldown component menu
 * with a context wrapping the item and this editor context. CooldownGroup and CooldownSeconds are
 * each listed only when set, and both are read as strings, so values show as stored. An item
 * without the section shows "Enabled: false" plus "Not Configured".
 */
package io.lumine.mythic.core.menus.items.editor;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.items.ItemComponentEditorMenuContext;
import io.lumine.mythic.core.menus.items.ItemEditorButton;
import io.lumine.mythic.core.menus.items.ItemEditorButtons;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;

import org.bukkit.Material;

public class EditUseCooldownComponentsButton extends ItemEditorButton {

	public EditUseCooldownComponentsButton(ItemEditorButtons parent, int sort) {
		super(parent, sort);
	}

	@Override
	public Icon<ItemEditorMenuContext> getIcon() {
		return IconBuilder.<ItemEditorMenuContext>create()
			.material(Material.CLOCK)
			.name("<green>Use Cooldown")
			.lore(context -> {
				MythicConfig config = context.getItem().getConfig();
				var lore = Lists.newArrayList("<blue>Component", "&c");
				// Enabled reflects only whether the section key exists, not whether any sub-key
				// holds a value.
				boolean enabled = config.isSet("UseCooldown");
				lore.add("<yellow>Enabled: <white>" + enabled);
				if (config.isSet("UseCooldown.CooldownGroup")) {
					lore.add("<yellow>CooldownGroup: <white>" + config.getString("UseCooldown.CooldownGroup", "<none>"));
				}
				if (config.isSet("UseCooldown.CooldownSeconds")) {
					lore.add("<yellow>CooldownSeconds: <white>" + config.getString("UseCooldown.CooldownSeconds", "<none>"));
				}
				if (!enabled) {
					lore.add("<yellow>Not Configured");
				}
				return lore;
			})
			.click((context, player) -> {
				// Editing happens in the component menu; this button only passes along the item
				// and the current context.
				ItemComponentEditorMenuContext componentContext = new ItemComponentEditorMenuContext(context.getItem(), context);
				MythicBukkit.inst().getMenuManager().getUseCooldownComponentMenu().open(player, componentContext);
			})
			.build();
	}
}
