// Stand-in for the server API (org.bukkit.entity.Cat): a cat.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Cat extends Tameable, Sittable {

    Type getCatType();

    void setCatType(Type type);

    DyeColor getCollarColor();

    void setCollarColor(DyeColor color);

    enum Type {
        TABBY,
        BLACK,
        RED,
        SIAMESE,
        BRITISH_SHORTHAIR,
        CALICO,
        PERSIAN,
        RAGDOLL,
        WHITE,
        JELLIE,
        ALL_BLACK;
    }
}
