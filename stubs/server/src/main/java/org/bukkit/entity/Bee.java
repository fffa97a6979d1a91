// Stand-in for the server API (org.bukkit.entity.Bee): a bee.
package org.bukkit.entity;

public interface Bee extends Animals {

    int getAnger();

    void setAnger(int anger);

    boolean hasNectar();

    void setHasNectar(boolean nectar);

    boolean hasStung();

    void setHasStung(boolean stung);
}
