// Stand-in for the server API (org.bukkit.material.Colorable): something with a dye colour.
package org.bukkit.material;

import org.bukkit.DyeColor;

public interface Colorable {

    DyeColor getColor();

    void setColor(DyeColor color);
}
