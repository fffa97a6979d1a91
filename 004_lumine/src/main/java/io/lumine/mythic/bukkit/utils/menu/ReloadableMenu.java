/*
 * Wraps a menu property so the menu it describes can be rebuilt from config, either on each
 * reload() or on every open. reload() fetches the builder from the property, passes it through the
 * subclass build hook and caches the finished Menu with this object as holder. The open overloads
 * all funnel into the four- and five-argument forms, which either rebuild a fresh Menu or reuse
 * the cached one. With buildOnOpen false, reload() must have produced a menu before open or the
 * paging methods are called.
 */
package io.lumine.mythic.bukkit.utils.menu;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public abstract class ReloadableMenu<T> {
	private final MenuProp<T> menuProperty;

	private EditableMenuBuilder<T> builder;
	private Menu<T> menu;
	/**
	 * When true, each open builds a new Menu from the property instead of using the one cached by
	 * reload().
	 */
	private boolean buildOnOpen;

	public ReloadableMenu(MenuProp<T> menu) {
		this(menu, false);
	}

	public ReloadableMenu(MenuProp<T> menu, boolean buildOnOpen) {
		this.menuProperty = menu;

		this.buildOnOpen = buildOnOpen;
	}

	/**
	 * If either the property or the subclass hook yields null, an error and stack trace are logged
	 * and the previously cached menu (if any) is kept unchanged.
	 */
	public void reload() {
		this.builder = this.menuProperty.get();

		if (this.builder == null) {
			Log.error("MenuProp returned null in ReloadableMenu");
            Thread.dumpStack();
			return;
		}

		EditableMenuBuilder<T> build = this.build(this.builder);

		if (build == null) {
			Log.error("ReloadableMenu builder returned null");
            Thread.dumpStack();
			return;
		}

		this.menu = build.build();
		this.menu.setHolder(this);
	}

	/**
	 * Subclass hook that decorates the builder taken from the property; returning null makes
	 * reload() abort and log.
	 */
	public abstract EditableMenuBuilder<T> build(EditableMenuBuilder<T> builder);

	public void open(Player player, T state) {
		this.open(player, state, null, Lists.newArrayList(), Collections.emptyList());
	}

	public void open(Player player, T state, String title) {
		this.open(player, state, title, Lists.newArrayList(), Collections.emptyList());
	}

	public void open(Player player, T state, List<?> data) {
		this.open(player, state, null, data, Collections.emptyList());
	}

	/**
	 * An ArrayIndexOutOfBoundsException thrown while building or opening, typically from a size
	 * that does not match the configured slots, is caught and logged rather than propagated to the
	 * caller.
	 */
	public void open(Player player, T state, String title, List<?> data) {
		try {
			if (this.buildOnOpen) {
				// The rebuilt menu is used only for this open and is not stored, so the paging
				// methods below still act on the menu cached by reload().
				Menu<T> m = this.build(this.menuProperty.get()).build();
				m.setHolder(this);

				m.open(player, state, title, data);
			} else
				this.menu.open(player, state, title, data);
		} catch (ArrayIndexOutOfBoundsException ex) {
			Log.error("Menu is empty or size is incorrectly configured!");
		}
	}

	public void open(Player player, T state, List<?> data, List<?> secondaryData) {
		this.open(player, state, null, data, secondaryData);
	}

	public void open(Player player, T state, String title, List<?> data, List<?> secondaryData) {
		try {
			if (this.buildOnOpen) {
				Menu<T> m = this.build(this.menuProperty.get()).build();
				m.setHolder(this);

				m.open(player, state, title, data, secondaryData);
			} else
				this.menu.open(player, state, title, data, secondaryData);
		} catch (ArrayIndexOutOfBoundsException ex) {
			Log.error("Menu is empty or size is incorrectly configured!");
		}
	}

	public void setBuildOnOpen() {
		this.buildOnOpen = true;
	}

	public void setBuildOnOpen(boolean bool) {
		this.buildOnOpen = bool;
	}

	/**
	 * Paging always targets the menu cached by reload(), never one built during a build-on-open
	 * call.
	 */
	public void nextPage(Player player) {
		this.menu.nextPage(player);
	}

	public void previousPage(Player player) {
		this.menu.previousPage(player);
	}


	public void nextSecondaryPage(Player player) {
		this.menu.nextSecondaryPage(player);
	}

	public void previousSecondaryPage(Player player) {
		this.menu.previousSecondaryPage(player);
	}
}
