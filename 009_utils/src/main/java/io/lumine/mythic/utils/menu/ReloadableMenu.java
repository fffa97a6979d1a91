/*
 * Builds a Menu from a configured menu property and passes the player and page calls on to it.
 * reload reads the builder from the property, lets the subclass adjust it in build, and caches the
 * finished Menu, so reload must run before any open or page call. With buildOnOpen set, each open
 * builds a fresh Menu from the cached builder, but nextPage and previousPage still use the Menu
 * cached by reload.
 */
package io.lumine.mythic.utils.menu;

import io.lumine.mythic.utils.config.properties.types.MenuProp;
import io.lumine.mythic.utils.logging.Log;

import java.util.List;

import org.bukkit.entity.Player;

public abstract class ReloadableMenu<T> {
	private final MenuProp<T> menuProperty;
	private EditableMenuBuilder<T> builder;
	private Menu<T> menu;
	private boolean buildOnOpen;

	public ReloadableMenu(MenuProp<T> menu) {
		this(menu, false);
	}

	public ReloadableMenu(MenuProp<T> menu, boolean buildOnOpen) {
		this.menuProperty = menu;
		this.buildOnOpen = buildOnOpen;
	}

	public void reload() {
		builder = menuProperty.get();
		menu = build(builder).build();
	}

	public abstract EditableMenuBuilder<T> build(EditableMenuBuilder<T> menuBuilder);

	public void open(Player player, T state) {
		if (buildOnOpen) {
			// build is called again on the same cached builder each time, so whatever the subclass
			// does to it builds up across opens.
			build(builder).build().open(player, state);
		} else {
			menu.open(player, state);
		}
	}

	public void open(Player player, T state, List<MenuData<T>> data) {
		Log.info("Data Points: {0}", data.size());
		if (buildOnOpen) {
			build(builder).build().open(player, state, data);
		} else {
			menu.open(player, state, data);
		}
	}

	public void nextPage(Player player) {
		menu.nextPage(player);
	}

	public void previousPage(Player player) {
		menu.previousPage(player);
	}
}
