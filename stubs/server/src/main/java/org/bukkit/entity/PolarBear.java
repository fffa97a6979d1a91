// Stand-in for the server API (org.bukkit.entity.PolarBear): a polar bear.
package org.bukkit.entity;

public interface PolarBear extends Animals {

    boolean isStanding();

    void setStanding(boolean standing);
}
