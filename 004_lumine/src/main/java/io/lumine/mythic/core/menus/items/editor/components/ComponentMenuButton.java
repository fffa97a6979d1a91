/*
 * Base for the component buttons, each holding a sort index and building its own icon.
 */
package io.lumine.mythic.core.menus.items.editor.components;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;

import lombok.Getter;

public abstract class ComponentMenuButton<T> implements Comparable<Object>, MenuData<T> {

    @Getter private final int sortIndex;

    protected ComponentMenuButton(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public abstract Icon<T> getIcon();

    @Override
    public int compareTo(Object o) {
        if (o instanceof ComponentMenuButton<?>) {
            ComponentMenuButton<?> button = (ComponentMenuButton<?>) o;
            // Other index minus own index: with 2 here and 5 there it returns 3, so higher indices
            // sort first; non-buttons compare as 0.
            return button.getSortIndex() - this.sortIndex;
        }
        return 0;
    }
}
