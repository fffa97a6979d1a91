/*
 * Lombok value holder that carries one icon as menu data.
 */
package io.lumine.mythic.bukkit.utils.menu;

import lombok.Data;

@Data
public class WrappedMenuData<T> implements MenuData<T> {
    private final Icon<T> icon;
}
