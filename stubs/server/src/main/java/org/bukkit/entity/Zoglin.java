// Stand-in for the server API (org.bukkit.entity.Zoglin): a zoglin.
package org.bukkit.entity;

public interface Zoglin extends Monster, Ageable {

    boolean isBaby();

    void setBaby(boolean flag);
}
