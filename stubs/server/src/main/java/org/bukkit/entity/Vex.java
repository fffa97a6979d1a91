// Stand-in for the server API (org.bukkit.entity.Vex): a vex.
package org.bukkit.entity;

public interface Vex extends Monster {

    boolean isCharging();

    void setCharging(boolean charging);
}
