/*
 * Menu entry for one pack in the item browser: a click sets the context's filter to "pack:" plus
 * the pack name and reopens the menu with that filter. Lombok's @Data supplies the constructor,
 * getter, equals, hashCode and toString for the final pack field.
 */
package io.lumine.mythic.core.menus.items.editor;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.menus.items.ItemMenuContext;

import lombok.Data;

import org.bukkit.Material;

@Data
public class PackFilterButton implements MenuData<ItemMenuContext> {

	private final Pack pack;

	@Override
	public Icon<ItemMenuContext> getIcon() {
		return IconBuilder.<ItemMenuContext>create()
			.material(Material.ENDER_CHEST)
			.name("<gold>Pack: <yellow>" + pack.getName())
			.click((context, player) -> {
				context.setFilter("pack:" + pack.getName());
				context.openMenu(player);
			})
			.build();
	}
}
