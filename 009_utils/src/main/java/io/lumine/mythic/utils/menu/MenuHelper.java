/*
 * Tracks which menu each player has open, keyed by player UUID, inside one static instance that
 * registers itself as a Bukkit listener and starts a repeating refresh task when the class loads.
 * registerOpen stores an OpenMenu holding the menu, its inventory, the caller's state and the data
 * list. While a player has an entry, clicks and drags are cancelled, and clicks are routed to the
 * slot icon's click function. Every 10 ticks, and right after a page change, each tracked
 * inventory is rebuilt, but a slot is written only when its stack differs from what is already
 * there. Closing any inventory drops the player's entry.
 */
package io.lumine.mythic.utils.menu;

import com.google.common.collect.Maps;

import io.lumine.mythic.utils.Schedulers;
import io.lumine.mythic.utils.logging.Log;
import io.lumine.mythic.utils.numbers.Numbers;
import io.lumine.mythic.utils.plugin.LoaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MenuHelper implements Listener {
	/**
	 * Created when the class is first loaded, so LoaderUtils.getPlugin() must already return the
	 * plugin by then: the constructor uses it to register events and the timer.
	 */
	private static MenuHelper _instance = new MenuHelper();

	/**
	 * Holds at most one entry per player UUID, so a new registerOpen replaces whatever menu that
	 * player had before.
	 */
	private final Map<UUID, OpenMenu<?>> openMenus = new HashMap<>();

	protected static <T> void registerOpen(Player player, Menu<T> menu, Inventory inventory,
			T state, List<MenuData<T>> data) {
		// The OpenMenu constructor works out the first page of data right away, so the entry is
		// ready for clicks before the first refresh runs.
		_instance.openMenus.put(player.getUniqueId(), new OpenMenu<T>(menu, inventory, state, data));
	}

	public static <T> OpenMenu<?> getOpenMenu(Player player) {
		// Returns null, not an empty value, when the player has no tracked menu.
		return _instance.openMenus.getOrDefault(player.getUniqueId(), null);
	}

	/**
	 * Restores a saved OpenMenu with its page and state intact and shows the same Inventory object
	 * again instead of building a new one.
	 */
	public static <T> void reopenMenu(Player player, OpenMenu<T> menu) {
		_instance.openMenus.put(player.getUniqueId(), menu);
		player.openInventory(menu.getInventory());
	}

	protected static <T> void moveToNextPage(Player player) {
		OpenMenu openMenu = _instance.openMenus.getOrDefault(player.getUniqueId(), null);
		if (openMenu != null) {
			openMenu.nextPage();
			// Refreshes at once so the new page shows without waiting for the next timer run.
			_instance.updateMenu(player.getUniqueId(), openMenu);
		} else {
			Log.info("moveToNextPage on unopened menu by {0}?", player.getName());
		}
	}

	protected static <T> void moveToPreviousPage(Player player) {
		OpenMenu openMenu = _instance.openMenus.getOrDefault(player.getUniqueId(), null);
		if (openMenu != null) {
			openMenu.previousPage();
			_instance.updateMenu(player.getUniqueId(), openMenu);
		} else {
			Log.info("moveToPreviousPage on unopened menu by {0}?", player.getName());
		}
	}

	private MenuHelper() {
		Bukkit.getPluginManager().registerEvents(this, LoaderUtils.getPlugin());
		// The delay and the period are both 10 ticks, which is half a second at the standard 20
		// ticks per second.
		Bukkit.getScheduler().runTaskTimer(LoaderUtils.getPlugin(), this::updateMenus, 10L, 10L);
	}

	@EventHandler
	private void onClose(InventoryCloseEvent event) {
		// Any close by the player removes the entry, whether or not the closed inventory belonged
		// to a menu.
		openMenus.remove(event.getPlayer().getUniqueId());
	}

	@EventHandler
	private void onClick(InventoryClickEvent event) {
		OpenMenu<?> openMenu = openMenus.get(event.getWhoClicked().getUniqueId());
		if (openMenu == null) return;
		// Every click by a tracked player is cancelled before dispatch, including clicks in their
		// own inventory area, so no item can be moved into or out of the menu.
		event.setCancelled(true);
		// Only a plain RIGHT click uses the right-click function; shift, middle and other clicks
		// go to the normal click function.
		if (event.getClick() == ClickType.RIGHT) {
			handleRightClick(openMenu, (Player) event.getWhoClicked(), event.getRawSlot());
		} else {
			handleClick(openMenu, (Player) event.getWhoClicked(), event.getRawSlot());
		}
	}

	private <T> void handleClick(OpenMenu<T> openMenu, Player player, int slot) {
		// Both the icon and its function are optional, so clicking a slot that lacks either does
		// nothing.
		openMenu
			.getIcon(slot)
			.ifPresent(icon -> icon.getClickFunc().ifPresent(func -> func.accept(openMenu.state, player)));
	}

	private <T> void handleRightClick(OpenMenu<T> openMenu, Player player, int slot) {
		openMenu
			.getIcon(slot)
			.ifPresent(icon -> icon.getRightClickFunc().ifPresent(func -> func.accept(openMenu.state, player)));
	}

	@EventHandler
	private void onDrag(InventoryDragEvent event) {
		if (openMenus.containsKey(event.getWhoClicked().getUniqueId())) event.setCancelled(true);
	}

	private void updateMenus() {
		openMenus.forEach((uuid, menu) -> updateMenu(uuid, menu));
	}

	private <T> void updateMenu(UUID uuid, OpenMenu<T> openMenu) {
		Player player;
		Inventory inv;
		try {
			player = Bukkit.getPlayer(uuid);
			if (player == null) {
				// Remove when the player goes offline
				Schedulers.sync().runLater(() -> openMenus.remove(uuid), 1);
				return;
			} else {
				inv = Bukkit.getPlayer(uuid).getOpenInventory().getTopInventory();
			}
		} catch (Exception ex) {
			// If reading the player's view fails, their inventory is closed and the entry is
			// removed a tick later, for the same forEach reason.
			player = Bukkit.getPlayer(uuid);
			if (player != null) {
				player.closeInventory();
				// Drop the menu that could not be read
				Schedulers.sync().runLater(() -> openMenus.remove(uuid), 1);
			}
			return;
		}

		Menu<T> menu = openMenu.menu;
		Player finalPlayer = player;
		// With a monitored state whose timestamp has not changed since the last full refresh, only
		// the blinking slots are rebuilt. A new timestamp is stored and then a full refresh
		// follows. Without a monitor, every run does a full refresh.
		Optional<MonitoredState> maybeMonitor = menu.getMonitoredState(openMenu.state);
		if (maybeMonitor.isPresent()) {
			if (!maybeMonitor
				.filter(monitor -> monitor.getMonitorTimestamp() != openMenu.monitorTimestamp).isPresent()) {
				if (menu.getBlinkingSlots().isPresent()) {
					menu.getBlinkingSlots().get().stream().forEach(slot -> {
						// Each blinking slot must have a fixed icon in the menu, because get() is
						// called here without a check.
						Icon icon = menu.getIcon(slot).get();
						ItemStack stack = icon.build(openMenu.state, finalPlayer);
						ItemStack comp = inv.getItem(slot);
						// An empty slot is filled only when the new stack is not AIR, and a filled
						// slot is rewritten only when it differs, which avoids needless inventory
						// updates.
						if ((comp == null && stack.getType() != Material.AIR) || (comp != null && !comp.equals(stack))) {
							inv.setItem(slot, stack);
						}
					});
				}
				return;
			}
			openMenu.monitorTimestamp = maybeMonitor.get().getMonitorTimestamp();
		}

		menu.sort(openMenu.state);

		menu.getIcons().forEach((slot, icon) -> {
			ItemStack stack = icon.build(openMenu.state, finalPlayer);
			ItemStack comp = inv.getItem(slot);
			if ((comp == null && stack.getType() != Material.AIR) || (comp != null && !comp.equals(stack))) {
				inv.setItem(slot, stack);
			}
		});

		// Data slots are filled in order from the current page. Slots past the page's items are
		// set to AIR, which clears items left over from a fuller page. For example, with 5 data
		// slots and 3 items on the page, the first three slots get icons and the last two become
		// AIR. When the data list is empty, the data slots are left untouched.
		if (menu.getDataSlots().size() > 0 && openMenu.getData().size() > 0) {
			int count = 0;
			for (Integer dataSlot : menu.getDataSlots()) {
				int slot = dataSlot;

				ItemStack stack;

				if (count >= openMenu.getDisplayedData().size()) {
					stack = new ItemStack(Material.AIR);
				} else {
					stack = openMenu.getDisplayedData().get(count).getIcon().build(
							openMenu.state, finalPlayer);
				}

				ItemStack comp = inv.getItem(slot);

				if ((comp == null && stack.getType() != Material.AIR)
						|| (comp != null && !comp.equals(stack))) {
					inv.setItem(slot, stack);
				}
				count++;
			}
		}
	}

	/**
	 * Holds one player's view of a menu: the menu, its inventory, the state, the full data list
	 * and the paging position, together with the data and icons for the current page.
	 */
	public static class OpenMenu<T> {
		private final Menu<T> menu;
		private final Inventory inventory;
		private final T state;
		private final List<MenuData<T>> data;
		/**
		 * Starts at 0, so the first refresh sees any other monitor timestamp as a change and does
		 * a full refresh.
		 */
		private long monitorTimestamp;

		// current page
		private int page = 0;
		private int pages = 1;

		private int dataPerPage = 0;
		private List<MenuData<T>> displayedData;
		private Map<Integer, Icon<T>> displayedIcons = Maps.newHashMap();

		public OpenMenu(Menu<T> menu, Inventory inventory, T state, List<MenuData<T>> data) {
			this.menu = menu;
			this.inventory = inventory;
			this.state = state;
			this.data = data;

			// The number of data slots is the page size; with no data slots, paging stays at one
			// page and displayedData stays null.
			this.dataPerPage = menu.getDataSlots().size();

			if (dataPerPage > 0) {
				int start = page * dataPerPage;
				int end = start + dataPerPage;
				displayedData = data.subList(start, end < data.size() ? end : data.size());
				// The integer division runs before Numbers.floor. For example, 7 items over 3
				// slots gives 2, and pages 0, 1 and 2 then show 3, 3 and 1 items.
				this.pages = Numbers.floor(data.size() / dataPerPage);

				int count = 0;
				for (Integer dataSlot : menu.getDataSlots()) {
					int slot = dataSlot;

					// Slots beyond the page's items get no icon, so clicks on them do nothing.
					if (count < getDisplayedData().size()) {
						displayedIcons.put(slot, getDisplayedData().get(count).getIcon());
					}
					count++;
				}
			}
		}

		public Optional<Icon<? super T>> getIcon(int slot) {
			// For a data slot, only the page's icon is used, even if the menu also defines a fixed
			// icon for that slot.
			if (menu.getDataSlots().contains(slot)) {
				return Optional.ofNullable(displayedIcons.getOrDefault(slot, null));
			}
			return menu.getIcon(slot);
		}

		/**
		 * No bounds check is done here; nextPage and previousPage keep the page between 0 and
		 * pages.
		 */
		public void setPage(int page) {
			this.page = page;

			int start = page * dataPerPage;
			int end = start + dataPerPage;
			displayedData = data.subList(start, end < data.size() ? end : data.size());

			int count = 0;
			displayedIcons.clear();
			for (Integer dataSlot : menu.getDataSlots()) {
				int slot = dataSlot;

				if (count < getDisplayedData().size()) {
					displayedIcons.put(slot, getDisplayedData().get(count).getIcon());
				}
				count++;
			}
		}

		public void nextPage() {
			// Stops at pages, so a further nextPage on the last page reloads that same page.
			setPage(page + 1 > pages ? pages : page + 1);

		}

		public void previousPage() {
			// Stops at 0.
			setPage(page - 1 <= 0 ? 0 : page - 1);
		}

		public Inventory getInventory() {
			return inventory;
		}

		public List<MenuData<T>> getData() {
			return data;
		}

		public int getPage() {
			return page;
		}

		public int getPages() {
			return pages;
		}

		public int getDataPerPage() {
			return dataPerPage;
		}

		public List<MenuData<T>> getDisplayedData() {
			return displayedData;
		}

		public Map<Integer, Icon<T>> getDisplayedIcons() {
			return displayedIcons;
		}
	}

	public static MenuHelper get_instance() {
		return _instance;
	}

	public Map<UUID, OpenMenu<?>> getOpenMenus() {
		return openMenus;
	}
}
