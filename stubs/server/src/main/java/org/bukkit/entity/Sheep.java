// Stand-in for the server API (org.bukkit.entity.Sheep): a sheep.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Animals {

    boolean isSheared();

    void setSheared(boolean flag);

    DyeColor getColor();

    void setColor(DyeColor color);
}
