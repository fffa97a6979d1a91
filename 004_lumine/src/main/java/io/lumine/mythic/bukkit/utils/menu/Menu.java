/*
 * Holds a built menu's fixed layout (slot icons, paged data slot lists, free slots, size and
 * redraw pacing) and opens it for a player. Each open makes a fresh inventory and wraps it, with
 * the state and data lists, in a MenuHelper.OpenMenu. That view is drawn, shown to the player and
 * registered with MenuHelper, which then routes clicks and timed redraws back through the getters
 * here. Page moves go through MenuHelper and act on whatever menu that player currently has open.
 */
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * A chest menu built by MenuBuilder. Each open creates a new inventory for the player; the icons
 * are shared by every viewer and drawn for each with that viewer's state.
 */
public class Menu<T> {

    /**
     * Six rows of nine, the largest chest inventory; every computed size is capped at this.
     */
    private static final int MAX_SIZE = 54;

    private final Function<T, String> titleFunc;
    private final int size;
    private final boolean isStatic;
    private final int updateInterval;
    private final Map<Integer, Icon<? super T>> icons;
    /**
     * Filled once in the constructor from icons that report blinking; on a static menu's timer
     * passes only these slots are redrawn.
     */
    private final List<Integer> blinkSlots = new ArrayList<>();
    private final List<Integer> dataSlots;
    private final List<Integer> secondaryDataSlots;
    private final List<Integer> unprotectedSlots;
    private final BiFunction<MenuHelper.OpenMenu<T>, InventoryClickEvent, Boolean> defaultClick;

    private EditableMenuBuilder<T> builder;
    private ReloadableMenu<T> holder;

    protected Menu(Function<T, String> titleFunc, int size, boolean isStatic, int updateInterval, Map<Integer, Icon<? super T>> icons, List<Integer> dataSlots, List<Integer> secondaryDataSlots, List<Integer> unprotectedSlots, BiFunction<MenuHelper.OpenMenu<T>, InventoryClickEvent, Boolean> defaultClick) {
        this.titleFunc = titleFunc;
        this.isStatic = isStatic;
        // Values of zero or below become 1, so the pass counter taken modulo this interval in
        // OpenMenu.tick never divides by zero.
        this.updateInterval = Math.max(1, updateInterval);
        this.icons = icons;
        // Null lists become empty lists, so the size loops here and the slot lookups in MenuHelper
        // need no null checks.
        this.dataSlots = dataSlots == null ? Collections.emptyList() : dataSlots;
        this.secondaryDataSlots = secondaryDataSlots == null ? Collections.emptyList() : secondaryDataSlots;
        this.unprotectedSlots = unprotectedSlots == null ? Collections.emptyList() : unprotectedSlots;
        this.defaultClick = defaultClick;

        // Blink status is read only once, at construction.
        icons.forEach((slot, icon) -> {
            if (icon.isBlinkingIcon()) {
                this.blinkSlots.add(slot);
            }
        });

        if (size > 0) {
            // Rounds up to whole rows: a size of 10 gives ceil(10/9.0) = 2 rows, 18 slots; 60
            // gives 63, which is capped to 54.
            this.size = Math.min(MAX_SIZE, (int) Math.ceil(size / 9.0D) * 9);
        } else {
            // Rows enough for the highest slot any icon or slot list uses.
            int max = -1;
            for (int slot : icons.keySet()) max = Math.max(max, slot);
            for (int slot : this.dataSlots) max = Math.max(max, slot);
            for (int slot : this.secondaryDataSlots) max = Math.max(max, slot);
            for (int slot : this.unprotectedSlots) max = Math.max(max, slot);
            // Example: highest slot 20 gives ceil(21/9.0) = 3 rows, 27 slots; with no slots at all
            // max stays -1, giving 0 rows, raised to the 9-slot minimum.
            this.size = Math.min(MAX_SIZE, Math.max(9, (int) Math.ceil((max + 1) / 9.0D) * 9));
        }
    }

    public void open(Player player, T state, String title, List<?> data) {
        open(player, state, title, data, Collections.emptyList());
    }

    /**
     * A null title uses the menu's own title for this state. The data lists hold MenuData
     * entries; they are shown a page at a time in the data slots and the secondary data slots.
     */
    @SuppressWarnings("unchecked")
    public void open(Player player, T state, String title, List<?> data, List<?> secondaryData) {
        // Without a title function the title is empty rather than failing.
        if (title == null) {
            title = this.titleFunc == null ? "" : this.titleFunc.apply(state);
        }
        // The title function itself may return null, which also becomes an empty title; the
        // inventory is made with no holder.
        Inventory inventory = Bukkit.createInventory(null, this.size, Text.colorize(title == null ? "" : title));

        // Unchecked casts: elements are not checked as MenuData here, so a wrong element type only
        // fails later, when a slot draw reads an entry's icon.
        List<MenuData<T>> primary = data == null ? Collections.emptyList() : (List<MenuData<T>>) data;
        List<MenuData<T>> secondary = secondaryData == null ? Collections.emptyList() : (List<MenuData<T>>) secondaryData;
        MenuHelper.OpenMenu<T> openMenu = new MenuHelper.OpenMenu<>(this, inventory, state, primary, secondary);
        // The items are placed before the inventory is shown to the player.
        openMenu.redraw(player);

        // Registered after opening: opening closes the previous inventory, and that close must not
        // remove this menu.
        player.openInventory(inventory);
        MenuHelper.registerOpen(player, openMenu);
    }

    public void nextPage(Player player) {
        // Acts on the player's registered OpenMenu, which may belong to a different Menu; nothing
        // happens if none is open, and paging stops at the last page holding data.
        MenuHelper.moveToNextPage(player);
    }

    public void previousPage(Player player) {
        MenuHelper.moveToPreviousPage(player);
    }

    public void nextSecondaryPage(Player player) {
        MenuHelper.moveToNextSecondaryPage(player);
    }

    public void previousSecondaryPage(Player player) {
        MenuHelper.moveToPreviousSecondaryPage(player);
    }

    public Map<Integer, Icon<? super T>> getIcons() {
        return this.icons;
    }

    /**
     * Only the menu's own icons; per-viewer icons and data entries are resolved by
     * OpenMenu.getIcon.
     */
    public Optional<Icon<? super T>> getIcon(int slot) {
        return Optional.ofNullable(this.icons.get(slot));
    }

    public List<Integer> getBlinkingSlots() {
        return this.blinkSlots;
    }

    public List<Integer> getDataSlots() {
        return this.dataSlots;
    }

    public List<Integer> getSecondaryDataSlots() {
        return this.secondaryDataSlots;
    }

    public List<Integer> getUnprotectedSlots() {
        return this.unprotectedSlots;
    }

    public BiFunction<MenuHelper.OpenMenu<T>, InventoryClickEvent, Boolean> getDefaultClick() {
        return this.defaultClick;
    }

    public int getSize() {
        return this.size;
    }

    public boolean isStatic() {
        return this.isStatic;
    }

    public int getUpdateInterval() {
        return this.updateInterval;
    }

    public EditableMenuBuilder<T> getBuilder() {
        return this.builder;
    }

    public void setBuilder(EditableMenuBuilder<T> builder) {
        this.builder = builder;
    }

    /**
     * The ReloadableMenu this menu was built for, or null.
     */
    public ReloadableMenu<T> getHolder() {
        return this.holder;
    }

    public void setHolder(ReloadableMenu<T> holder) {
        this.holder = holder;
    }
}
