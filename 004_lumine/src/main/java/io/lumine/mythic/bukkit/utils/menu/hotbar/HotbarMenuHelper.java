/*
 * Tracks one active hotbar menu per player and makes the player's hotbar behave as that menu. A
 * single instance is created when the class loads, registering itself for Bukkit events and for a
 * repeating refresh task. registerOpen and registerClosed maintain the player-to-menu map; event
 * handlers cancel clicks, drops, placements and drags on icon slots unless the slot is listed as
 * free. They also route main-hand interactions to the icon's click or right-click function with
 * the menu state. The timer rebuilds icons into the inventory, writing a slot only when its stack
 * changed, and uses a monitored-state timestamp to choose between a full redraw and refreshing
 * only blinking slots.
 */
package io.lumine.mythic.bukkit.utils.menu.hotbar;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuHelper;
import io.lumine.mythic.bukkit.utils.menu.MonitoredState;
import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HotbarMenuHelper implements Listener {

	/**
	 * Created eagerly, so loading this class registers the listener and timer and needs the plugin
	 * from LoaderUtils to be available.
	 */
	private static HotbarMenuHelper _instance = new HotbarMenuHelper();

	/**
	 * Keyed by player UUID, so a second registerOpen for the same player replaces the earlier
	 * menu.
	 */
	private final Map<UUID, ActiveHotbarMenu<?>> openMenus = new HashMap<>();

	protected static <T> ActiveHotbarMenu<T> registerOpen(Player player, HotbarMenu<T> menu, T state) {
		ActiveHotbarMenu amenu = new ActiveHotbarMenu<T>(player.getUniqueId(), menu, state);
		_instance.openMenus.put(player.getUniqueId(), amenu);
		return amenu;
	}

	protected static void registerClosed(UUID player) {
		_instance.openMenus.remove(player);
	}

	private HotbarMenuHelper() {
		Bukkit.getPluginManager().registerEvents(this, LoaderUtils.getPlugin());
		// First run after 10 ticks, then every 10 ticks, which is half a second at the nominal 20
		// ticks per second.
		Bukkit.getScheduler().runTaskTimer(LoaderUtils.getPlugin(), this::updateMenus, 10, 10);
	}

	@EventHandler
	private void onClose(PlayerQuitEvent event) {
		this.openMenus.remove(event.getPlayer().getUniqueId());
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		if (event.getAction() == Action.PHYSICAL)
			return;

		// Off-hand events are ignored so one click, which Bukkit may fire once per hand, triggers
		// the icon only once.
		if (event.getHand() != EquipmentSlot.HAND)
			return;

		ActiveHotbarMenu<?> openMenu = openMenus.get(event.getPlayer().getUniqueId());
		if (openMenu == null)
			return;

		// While the player has an inventory menu open through MenuHelper, hotbar clicks are left
		// to that menu.
		if (MenuHelper.get_instance().getOpenMenus().containsKey(event.getPlayer().getUniqueId()))
			return;

		int slot = event.getPlayer().getInventory().getHeldItemSlot();

		// An empty free-slot set means every slot is managed; otherwise a listed slot behaves like
		// a normal inventory slot.
		if (!openMenu.getMenu().getFreeSlots().isEmpty()) {
			if (openMenu.getMenu().getFreeSlots().contains(slot))
				return;
		}

		final Player player = event.getPlayer();

		if (openMenu.getMenu().getIcons().containsKey(slot)) {
			event.setCancelled(true);
			// A right click uses the right-click function only if the icon defines one; otherwise
			// every click, right clicks included, falls back to the regular click function.
			if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
					&& openMenu.getMenu().getIcon(slot).flatMap(icon -> icon.getRightClickFunc()).isPresent())
				handleRightClick(openMenu, player, slot);
			else
				handleClick(openMenu, player, slot);
		}
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		ActiveHotbarMenu<?> openMenu = openMenus.get(event.getWhoClicked().getUniqueId());

		if (openMenu == null)
			return;

		int slot = event.getSlot();

		if (!openMenu.getMenu().getFreeSlots().isEmpty()) {
			if (openMenu.getMenu().getFreeSlots().contains(slot))
				return;
		}

		// While a hotbar menu is open, clicks outside the quickbar are cancelled and quickbar
		// clicks are allowed.
		if (event.getSlotType() != InventoryType.SlotType.QUICKBAR) {
			event.setCancelled(true);

		} else if (event.getSlotType() == InventoryType.SlotType.ARMOR && event.getCurrentItem().getType() == Material.PLAYER_HEAD) {
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onInventoryClick(PlayerInteractEntityEvent event) {
		ActiveHotbarMenu<?> openMenu = openMenus.get(event.getPlayer().getUniqueId());

		if (openMenu == null)
			return;

		int slot = event.getPlayer().getInventory().getHeldItemSlot();

		if (!openMenu.getMenu().getFreeSlots().isEmpty()) {
			if (openMenu.getMenu().getFreeSlots().contains(slot))
				return;
		}

		// Only armor stands and item frames are guarded, since right-clicking them with an icon
		// held could hang the item or swap it onto the entity.
		if (event.getRightClicked() instanceof ArmorStand || event.getRightClicked() instanceof ItemFrame) {
			Player player = event.getPlayer();
			if (openMenu.getMenu().getIcons().containsKey(player.getInventory().getHeldItemSlot()))
				event.setCancelled(true);
		}
	}

	@EventHandler
	public void onInventoryClick(BlockPlaceEvent event) {
		ActiveHotbarMenu<?> openMenu = openMenus.get(event.getPlayer().getUniqueId());

		if (openMenu == null)
			return;

		Player player = event.getPlayer();
		if (openMenu.getMenu().getIcons().containsKey(player.getInventory().getHeldItemSlot()))
			event.setCancelled(true);
	}

	@EventHandler
	public void onItemDrop(PlayerDropItemEvent event) {
		ActiveHotbarMenu<?> openMenu = openMenus.get(event.getPlayer().getUniqueId());

		if (openMenu == null)
			return;

		int slot = event.getPlayer().getInventory().getHeldItemSlot();
		if (!openMenu.getMenu().getFreeSlots().isEmpty()) {
			if (openMenu.getMenu().getFreeSlots().contains(slot))
				return;
		}

		if (openMenu.getMenu().getIcons().containsKey(slot))
			event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onRespawn(PlayerDeathEvent event) {
		ActiveHotbarMenu<?> openMenu = openMenus.get(event.getEntity().getUniqueId());
		if (openMenu == null)
			return;

		// Dying ends the hotbar menu; the handler runs at MONITOR so other plugins have already
		// seen the event.
		openMenu.terminate();
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onChangeMode(PlayerGameModeChangeEvent event) {
		ActiveHotbarMenu<?> openMenu = openMenus.get(event.getPlayer().getUniqueId());
		if (openMenu == null)
			return;

		// A game mode change redraws immediately instead of waiting for the next timer run.
		this.updateMenu(event.getPlayer().getUniqueId(), openMenu);
	}

	private <T> void handleClick(ActiveHotbarMenu<T> openMenu, Player player, int slot) {
		openMenu.getMenu().getIcon(slot).ifPresent(icon -> {
			icon.getClickFunc().ifPresent(func -> func.accept(openMenu.getState(), player));
		});
	}

	private <T> void handleRightClick(ActiveHotbarMenu<T> openMenu, Player player, int slot) {
		openMenu.getMenu().getIcon(slot).ifPresent(icon -> {
			icon.getRightClickFunc().ifPresent(func -> func.accept(openMenu.getState(), player));
		});
	}

	@EventHandler
	private void onDrag(InventoryDragEvent event) {
		// Drags are cancelled regardless of slot, even free slots, for any player with a hotbar
		// menu.
		if (openMenus.containsKey(event.getWhoClicked().getUniqueId()))
			event.setCancelled(true);
	}

	private void updateMenus() {
		this.openMenus.forEach((uuid, menu) -> this.updateMenu(uuid, menu));
	}

	private <T> void updateMenu(UUID uuid, ActiveHotbarMenu<T> openMenu) {
		Player player;
		Inventory inv;
		try {
			player = Bukkit.getPlayer(uuid);
			if (player == null) {
				// Removal is deferred one tick because this can run inside updateMenus' forEach
				// over the HashMap, where removing directly would throw
				// ConcurrentModificationException.
				Schedulers.sync().runLater(() -> {
					this.openMenus.remove(uuid);
				}, 1);
				return;
			}
			inv = Bukkit.getPlayer(uuid).getInventory();
		} catch (final Exception ex) {
			player = Bukkit.getPlayer(uuid);
			if (player == null)
				Schedulers.sync().runLater(() -> {
					this.openMenus.remove(uuid);
				}, 1);
			return;
		}

		Player finalPlayer = player;
		HotbarMenu<T> menu = openMenu.getMenu();

		// While the monitored state is unchanged only the blinking slots are refreshed
		final Optional<MonitoredState> maybeMonitor = menu.getMonitoredState(openMenu.getState());
		// Example: the stored timestamp is 3 and the monitor reports 5, so 5 is stored and the
		// code falls through to a full redraw; on the next run 5 equals 5, so only blinking slots
		// are rebuilt. Without a monitored state every run redraws all icons.
		if (!maybeMonitor.isEmpty()) {
			if (maybeMonitor.filter(monitor -> monitor.getMonitorTimestamp() != openMenu.getMonitorTimestamp()).isPresent()) {
				openMenu.setMonitorTimestamp(maybeMonitor.get().getMonitorTimestamp());
			} else {
				if (menu.getBlinkingSlots().isPresent()) {

					menu.getBlinkingSlots().get().stream().forEach(slot -> {
						// Each blinking slot must also have an icon, because Optional.get throws
						// on an empty result.
						Icon icon = menu.getIcon(slot).get();
						ItemStack stack = icon.build(openMenu.getState(), finalPlayer);

						final ItemStack comp = inv.getItem(slot);
						// A missing item compared with an AIR stack counts as unchanged, so empty
						// slots are not rewritten every run.
						if ((comp == null && stack.getType() != Material.AIR) || (comp != null && !comp.equals(stack)))
							inv.setItem(slot, stack);
					});
				}
				return;
			}
		}

		// A full redraw rebuilds every icon with the current state and player, and writes only the
		// slots whose stack differs.
		menu.getIcons().forEach((slot, icon) -> {
			ItemStack stack = icon.build(openMenu.getState(), finalPlayer);

			final ItemStack comp = inv.getItem(slot);
			if ((comp == null && stack.getType() != Material.AIR) || (comp != null && !comp.equals(stack)))
				inv.setItem(slot, stack);

		});
	}
}
