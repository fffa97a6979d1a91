// Stand-in for the server API (org.bukkit.entity.Axolotl): an axolotl.
package org.bukkit.entity;

public interface Axolotl extends Animals {

    Variant getVariant();

    void setVariant(Variant variant);

    boolean isPlayingDead();

    void setPlayingDead(boolean playingDead);

    enum Variant {
        LUCY,
        WILD,
        GOLD,
        CYAN,
        BLUE;
    }
}
