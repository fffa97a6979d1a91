/*
 * Per-button behaviour: presets are applied to the icon during building, and CustomMenu calls the
 * click handlers after the click conditions pass.
 */
package io.lumine.mythic.core.menus.custom;

import io.lumine.mythic.bukkit.utils.menu.IconBuilder;

import org.bukkit.entity.Player;

public interface CustomMenuButtonFunction {
    void applyButtonPresets(IconBuilder<CustomMenuContext> builder);
    void leftClick(CustomMenuContext context, Player pd);
    void rightClick(CustomMenuContext context, Player pd);
}
