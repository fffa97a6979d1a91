// Stand-in for the server API (org.bukkit.entity.Shulker): a shulker.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Shulker extends Golem {

    DyeColor getColor();

    void setColor(DyeColor color);
}
