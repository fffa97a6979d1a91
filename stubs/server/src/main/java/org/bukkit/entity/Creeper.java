// Stand-in for the server API (org.bukkit.entity.Creeper): a creeper.
package org.bukkit.entity;

public interface Creeper extends Monster {

    boolean isPowered();

    void setPowered(boolean value);

    boolean isIgnited();

    void setIgnited(boolean ignited);
}
