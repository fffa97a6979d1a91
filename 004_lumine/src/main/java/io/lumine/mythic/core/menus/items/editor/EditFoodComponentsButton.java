/*
 * Provides the editor button for the food component: the lore summarises the item's Food section,
 * and a click opens the food component menu, recording the current editor context as the way back.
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

import java.util.ArrayList;

import org.bukkit.Material;

public class EditFoodComponentsButton extends ItemEditorButton {

	public EditFoodComponentsButton(ItemEditorButtons parent, int sort) {
		super(parent, sort);
	}

	@Override
	public Icon<ItemEditorMenuContext> getIcon() {
		return IconBuilder.<ItemEditorMenuContext>create()
				.material(Material.APPLE)
				.name("<green>Food")
				.lore(context -> {
					MythicConfig config = context.getItem().getConfig();
					ArrayList<String> lore = Lists.newArrayList("<blue>Component", "&c");
					// Enabled depends only on the Food key existing. For Food.Nutrition 4 and
					// Food.CanAlwaysEat true, the lore shows Enabled: true, Nutrition: 4 and
					// CanAlwaysEat: true, while an item without the section gets Enabled: false
					// and Not Configured.
					boolean enabled = config.isSet("Food");
					lore.add("<yellow>Enabled: <white>" + enabled);
					// The numeric values are read as strings, and only CanAlwaysEat is read as a
					// boolean.
					if (config.isSet("Food.Nutrition")) lore.add("<yellow>Nutrition: <white>" + config.getString("Food.Nutrition", "<none>"));
					if (config.isSet("Food.Saturation")) lore.add("<yellow>Saturation: <white>" + config.getString("Food.Saturation", "<none>"));
					if (config.isSet("Food.EatSeconds")) lore.add("<yellow>EatSeconds: <white>" + config.getString("Food.EatSeconds", "<none>"));
					if (config.isSet("Food.CanAlwaysEat")) lore.add("<yellow>CanAlwaysEat: <white>" + config.getBoolean("Food.CanAlwaysEat", false));
					if (!enabled) lore.add("<yellow>Not Configured");
					return lore;
				})
				.click((context, player) -> {
					ItemComponentEditorMenuContext componentContext = new ItemComponentEditorMenuContext(context.getItem(), context);
					MythicBukkit.inst().getMenuManager().getFoodComponentMenu().open(player, componentContext);
				})
				.build();
	}
}
