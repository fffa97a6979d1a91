package io.lumine.mythic.bukkit.utils.menu;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Collects a menu's title, size, icons by slot and the slot lists that hold paged data or are left
 * free for the player; build() hands everything to a new Menu.
 */
public class MenuBuilder<T> {

    /**
     * The default title is used when none is set.
     */
    private Function<T, String> titleFunc = state -> "Menu";
    /**
     * -1 lets the menu size itself to the highest slot in use.
     */
    private int size = -1;
    private boolean isStatic = false;
    /**
     * 1 redraws on every pass. Menu raises values below 1 to 1.
     */
    private int updateInterval = 1;

    private final Map<Integer, Icon<? super T>> icons = new HashMap<>();
    private List<Integer> dataSlots = Lists.newArrayList();
    private List<Integer> secondaryDataSlots = Lists.newArrayList();
    private List<Integer> unprotectedSlots = Lists.newArrayList();
    private BiFunction<MenuHelper.OpenMenu<T>, InventoryClickEvent, Boolean> defaultClick;

    public static <T> MenuBuilder<T> create() {
        return new MenuBuilder<>();
    }

    private MenuBuilder() {}

    public MenuBuilder<T> title(String title) {
        this.titleFunc = state -> title;
        return this;
    }

    /**
     * The function receives the menu state; it may be called with null to read a plain title.
     */
    public MenuBuilder<T> title(Function<T, String> func) {
        this.titleFunc = func;
        return this;
    }

    public Function<T, String> getTitleFunc() {
        return this.titleFunc;
    }

    /**
     * A size of zero or less lets the menu size itself to the highest slot in use.
     */
    public MenuBuilder<T> size(int size) {
        this.size = size;
        return this;
    }

    /**
     * A static menu is drawn when opened or paged and never redrawn on its own.
     */
    public MenuBuilder<T> setStatic(boolean isStatic) {
        this.isStatic = isStatic;
        return this;
    }

    /**
     * How many of the menu helper's 10-tick passes lie between two redraws of an open menu.
     */
    public MenuBuilder<T> setUpdateInterval(int interval) {
        this.updateInterval = interval;
        return this;
    }

    public MenuBuilder<T> addIcon(int slot, Icon<? super T> icon) {
        // A later icon for the same slot replaces the earlier one.
        this.icons.put(slot, icon);
        return this;
    }

    public MenuBuilder<T> dataSlots(List<Integer> slots) {
        // The list is kept as given, not copied, so later changes reach the built menu. Null is
        // treated as empty.
        this.dataSlots = slots;
        return this;
    }

    public MenuBuilder<T> secondaryDataSlots(List<Integer> slots) {
        this.secondaryDataSlots = slots;
        return this;
    }

    /**
     * Clicks and drags on these slots are left to the game, so players can put items there.
     */
    public MenuBuilder<T> unprotectedSlots(List<Integer> slots) {
        this.unprotectedSlots = slots;
        return this;
    }

    /**
     * Called for clicks on unprotected slots; its result decides whether the click is cancelled.
     */
    public MenuBuilder<T> defaultClick(BiFunction<MenuHelper.OpenMenu<T>, InventoryClickEvent, Boolean> func) {
        this.defaultClick = func;
        return this;
    }

    public Menu<T> build() {
        // Icons are copied, so icons added after build() do not reach the menu. The slot lists are
        // passed as they are.
        return new Menu<>(this.titleFunc, this.size, this.isStatic, this.updateInterval, new HashMap<>(this.icons), this.dataSlots, this.secondaryDataSlots, this.unprotectedSlots, this.defaultClick);
    }
}
