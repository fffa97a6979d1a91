// Stand-in for the server API (org.bukkit.entity.Wolf): a wolf.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Wolf extends Tameable, Sittable {

    boolean isAngry();

    void setAngry(boolean angry);

    DyeColor getCollarColor();

    void setCollarColor(DyeColor color);
}
