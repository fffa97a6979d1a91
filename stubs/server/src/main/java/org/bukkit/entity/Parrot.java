// Stand-in for the server API (org.bukkit.entity.Parrot): a parrot.
package org.bukkit.entity;

public interface Parrot extends Tameable, Sittable {

    Variant getVariant();

    void setVariant(Variant variant);

    enum Variant {
        RED,
        BLUE,
        GREEN,
        CYAN,
        GRAY;
    }
}
