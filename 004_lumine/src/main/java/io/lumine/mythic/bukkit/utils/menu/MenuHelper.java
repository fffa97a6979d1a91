package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps the menu each player has open (at most one, by UUID), routes clicks in it to the icons,
 * and redraws open menus from a timer.
 */
public class MenuHelper implements Listener {

    /**
     * Created on first use, so the plugin from LoaderUtils must be available by then.
     */
    private static MenuHelper _instance;

    /**
     * Keyed by player UUID; registering a new menu replaces the player's previous entry.
     */
    private final Map<UUID, OpenMenu<?>> openMenus = new HashMap<>();

    /**
     * Synchronized so the listener and timer are registered only once, even if two threads ask at
     * the same time.
     */
    public static synchronized MenuHelper get_instance() {
        if (_instance == null) {
            _instance = new MenuHelper();
        }
        return _instance;
    }

    private MenuHelper() {
        Bukkit.getPluginManager().registerEvents(this, LoaderUtils.getPlugin());
        // Open menus are looked at every 10 ticks; blinking icons switch on each redraw.
        Bukkit.getScheduler().runTaskTimer(LoaderUtils.getPlugin(), this::updateMenus, 10L, 10L);
    }

    public Map<UUID, OpenMenu<?>> getOpenMenus() {
        return this.openMenus;
    }

    protected static <T> void registerOpen(Player player, OpenMenu<T> menu) {
        get_instance().openMenus.put(player.getUniqueId(), menu);
    }

    /**
     * The menu the player has open, or null.
     */
    @SuppressWarnings("rawtypes")
    public static OpenMenu getOpenMenu(Player player) {
        return get_instance().openMenus.get(player.getUniqueId());
    }

    /**
     * Renames the open menu's window in place; its contents stay as they are.
     */
    public static void updateMenuTitle(Player player, String title) {
        // Only players with a registered menu are renamed, and the title is set on whatever view
        // the player has open.
        if (getOpenMenu(player) == null) {
            return;
        }
        player.getOpenInventory().setTitle(Text.colorize(title));
    }

    protected static void moveToNextPage(Player player) {
        OpenMenu<?> openMenu = getOpenMenu(player);
        if (openMenu != null) {
            // The page moves first and the same inventory is redrawn in place; the window is not
            // reopened.
            openMenu.nextPage();
            openMenu.redraw(player);
        }
    }

    protected static void moveToPreviousPage(Player player) {
        OpenMenu<?> openMenu = getOpenMenu(player);
        if (openMenu != null) {
            openMenu.previousPage();
            openMenu.redraw(player);
        }
    }

    protected static void moveToNextSecondaryPage(Player player) {
        OpenMenu<?> openMenu = getOpenMenu(player);
        if (openMenu != null) {
            openMenu.nextSecondaryPage();
            openMenu.redraw(player);
        }
    }

    protected static void moveToPreviousSecondaryPage(Player player) {
        OpenMenu<?> openMenu = getOpenMenu(player);
        if (openMenu != null) {
            openMenu.previousSecondaryPage();
            openMenu.redraw(player);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        OpenMenu<?> openMenu = this.openMenus.get(event.getPlayer().getUniqueId());
        // Only the menu's own inventory ends it; closing something else leaves it registered.
        if (openMenu != null && openMenu.getInventory().equals(event.getInventory())) {
            this.openMenus.remove(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks by non-players are ignored.
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        OpenMenu<?> openMenu = this.openMenus.get(player.getUniqueId());
        if (openMenu == null)
            return;

        handleClick(openMenu, player, event);
    }

    private <T> void handleClick(OpenMenu<T> openMenu, Player player, InventoryClickEvent event) {
        Menu<T> menu = openMenu.getMenu();
        int slot = event.getRawSlot();
        // Raw slots below the menu size belong to the menu. Higher slots are the player's own
        // inventory, and negative ones fall outside the window.
        boolean inMenu = slot >= 0 && slot < openMenu.getInventory().getSize();

        if (!inMenu) {
            // The player's own inventory stays usable when the menu has free slots, but a shift
            // click or double click could move items into or out of protected slots, so these are
            // always cancelled.
            if (menu.getUnprotectedSlots().isEmpty() || event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) {
                event.setCancelled(true);
            }
            return;
        }

        // On an unprotected slot with no default click the game handles the click unchanged. With
        // one, a true result cancels the click and false or null lets it through.
        if (menu.getUnprotectedSlots().contains(slot)) {
            BiFunction<OpenMenu<T>, InventoryClickEvent, Boolean> func = menu.getDefaultClick();
            if (func != null) {
                Boolean cancel = func.apply(openMenu, event);
                event.setCancelled(cancel != null && cancel);
            }
            return;
        }

        // The click is cancelled before the handler runs, so it stays cancelled whatever the
        // handler does.
        event.setCancelled(true);

        // A protected slot with no icon only cancels the click.
        openMenu.getIcon(slot).ifPresent(icon -> {
            Optional<? extends BiConsumer<? super T, Player>> func = getClickFunc(icon, event.getClick());
            func.ifPresent(f -> f.accept(openMenu.getState(), player));
        });
    }

    /**
     * The handler for the click type, falling back to the right click handler for right clicks
     * and to the plain click handler for everything else.
     */
    private static <S> Optional<BiConsumer<S, Player>> getClickFunc(Icon<S> icon, ClickType type) {
        // A left click falls to the default branch and uses the plain click handler. A shift right
        // click tries shift-right, then right, then plain. A shift left click does not try the
        // right click handler.
        Optional<BiConsumer<S, Player>> specific = switch (type) {
            case RIGHT -> icon.getRightClickFunc();
            case SHIFT_LEFT -> icon.getShiftClickFunc();
            case SHIFT_RIGHT -> icon.getShiftRightClickFunc().or(icon::getRightClickFunc);
            case DOUBLE_CLICK -> icon.getDoubleClickFunc();
            case DROP -> icon.getDropClickFunc();
            case CONTROL_DROP -> icon.getDropAllClickFunc();
            case MIDDLE -> icon.getMiddleClickFunc();
            case SWAP_OFFHAND -> icon.getSwapOffhandClickFunc();
            default -> Optional.empty();
        };
        return specific.or(icon::getClickFunc);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        OpenMenu<?> openMenu = this.openMenus.get(event.getWhoClicked().getUniqueId());
        if (openMenu == null)
            return;

        int size = openMenu.getInventory().getSize();
        for (int slot : event.getRawSlots()) {
            // One protected menu slot cancels the whole drag. Drags that stay in the player's own
            // inventory are allowed.
            if (slot < size && !openMenu.getMenu().getUnprotectedSlots().contains(slot)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private void updateMenus() {
        // Players no longer online are dropped here, even if no close event was seen for them.
        this.openMenus.entrySet().removeIf(entry -> {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null) {
                return true;
            }
            entry.getValue().tick(player);
            return false;
        });
    }

    /**
     * One player's view of an open menu: the state, the data lists and the pages shown.
     */
    public static class OpenMenu<T> {
        private final Menu<T> menu;
        private final Inventory inventory;
        private final T state;
        private final List<MenuData<T>> data;
        private final List<MenuData<T>> secondaryData;
        /**
         * These per-viewer icons last as long as this open menu and never change the shared Menu.
         */
        private final Map<Integer, Icon<? super T>> overrides = new HashMap<>();

        /**
         * Pages are zero-based.
         */
        private int page = 0;
        private int secondaryPage = 0;
        /**
         * Counts timer passes since the menu was opened.
         */
        private long passes = 0;

        public OpenMenu(Menu<T> menu, Inventory inventory, T state, List<MenuData<T>> data, List<MenuData<T>> secondaryData) {
            this.menu = menu;
            this.inventory = inventory;
            this.state = state;
            this.data = data == null ? Collections.emptyList() : data;
            this.secondaryData = secondaryData == null ? Collections.emptyList() : secondaryData;
        }

        public Menu<T> getMenu() {
            return this.menu;
        }

        public Inventory getInventory() {
            return this.inventory;
        }

        public T getState() {
            return this.state;
        }

        public List<MenuData<T>> getData() {
            return this.data;
        }

        public List<MenuData<T>> getSecondaryData() {
            return this.secondaryData;
        }

        public int getPage() {
            return this.page;
        }

        public int getSecondaryPage() {
            return this.secondaryPage;
        }

        /**
         * Puts an icon into one slot for this viewer only, in front of the menu's own icon.
         */
        public void setIcon(int slot, Icon<? super T> icon) {
            this.overrides.put(slot, icon);
            // The icon is built for the first player viewing the inventory, or with a null player
            // when there is none.
            Player viewer = null;
            for (HumanEntity entity : this.inventory.getViewers()) {
                if (entity instanceof Player player) {
                    viewer = player;
                    break;
                }
            }
            // The item is set at once instead of waiting for the next redraw.
            this.inventory.setItem(slot, icon.build(this.state, viewer));
        }

        /**
         * The icon in a slot: a per-viewer icon first, then the data entry shown there, then the
         * menu's icon. A data slot with no entry on this page has no icon.
         */
        public Optional<Icon<? super T>> getIcon(int slot) {
            Icon<? super T> override = this.overrides.get(slot);
            if (override != null) {
                return Optional.of(override);
            }
            // A slot in both data lists shows the primary data. A menu icon on a data slot is
            // hidden.
            int index = this.menu.getDataSlots().indexOf(slot);
            if (index >= 0) {
                return dataIcon(this.data, this.page, this.menu.getDataSlots().size(), index);
            }
            index = this.menu.getSecondaryDataSlots().indexOf(slot);
            if (index >= 0) {
                return dataIcon(this.secondaryData, this.secondaryPage, this.menu.getSecondaryDataSlots().size(), index);
            }
            return this.menu.getIcon(slot);
        }

        private Optional<Icon<? super T>> dataIcon(List<MenuData<T>> list, int page, int perPage, int index) {
            // Example: 7 slots per page, page 2, index 3 shows entry 2 * 7 + 3 = 17.
            int i = page * perPage + index;
            if (i < 0 || i >= list.size()) {
                return Optional.empty();
            }
            return Optional.ofNullable(list.get(i).getIcon());
        }

        private static int lastPage(int count, int perPage) {
            // With no slots or no entries there is only page 0.
            if (perPage <= 0 || count <= 0) {
                return 0;
            }
            // Example: 20 entries at 7 per page gives (20 - 1) / 7 = 2, so pages 0 to 2.
            return (count - 1) / perPage;
        }

        public void nextPage() {
            // Stops at the last page instead of wrapping around.
            this.page = Math.min(this.page + 1, lastPage(this.data.size(), this.menu.getDataSlots().size()));
        }

        public void previousPage() {
            this.page = Math.max(0, this.page - 1);
        }

        public void nextSecondaryPage() {
            this.secondaryPage = Math.min(this.secondaryPage + 1, lastPage(this.secondaryData.size(), this.menu.getSecondaryDataSlots().size()));
        }

        public void previousSecondaryPage() {
            this.secondaryPage = Math.max(0, this.secondaryPage - 1);
        }

        /**
         * Called every 10 ticks: a menu that is not static is redrawn every update interval of
         * such passes, a static one only has its blinking icons redrawn.
         */
        private void tick(Player player) {
            this.passes++;
            // Example: an interval of 3 redraws on passes 3, 6 and 9, so every 30 ticks.
            if (this.passes % this.menu.getUpdateInterval() != 0) {
                return;
            }
            if (this.menu.isStatic()) {
                for (int slot : this.menu.getBlinkingSlots()) {
                    draw(slot, player);
                }
            } else {
                redraw(player);
            }
        }

        /**
         * Draws every icon and data slot; slots already showing the same item are left alone.
         */
        protected void redraw(Player player) {
            for (int slot : this.menu.getIcons().keySet()) {
                draw(slot, player);
            }
            for (int slot : this.menu.getDataSlots()) {
                draw(slot, player);
            }
            for (int slot : this.menu.getSecondaryDataSlots()) {
                draw(slot, player);
            }
            // Per-viewer icons on slots the menu has no icon for are drawn here too.
            for (int slot : this.overrides.keySet()) {
                draw(slot, player);
            }
        }

        private void draw(int slot, Player player) {
            Optional<Icon<? super T>> icon = getIcon(slot);
            ItemStack stack = icon.isPresent() ? icon.get().build(this.state, player) : null;
            ItemStack current = this.inventory.getItem(slot);
            // A null stack and an air stack both count as empty.
            boolean empty = stack == null || stack.getType() == Material.AIR;
            boolean currentEmpty = current == null || current.getType() == Material.AIR;
            if (empty && currentEmpty) {
                return;
            }
            // Slots whose stack is unchanged are not set again.
            if (empty || !stack.equals(current)) {
                this.inventory.setItem(slot, empty ? null : stack);
            }
        }
    }
}
