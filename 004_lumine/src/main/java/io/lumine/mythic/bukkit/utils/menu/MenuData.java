package io.lumine.mythic.bukkit.utils.menu;

/**
 * One entry of a menu's paged data; the menu shows its icon in the next free data slot.
 */
@FunctionalInterface
public interface MenuData<T> {
    /**
     * May return null; the slot then shows nothing and has no click handler.
     */
    Icon<T> getIcon();
}
