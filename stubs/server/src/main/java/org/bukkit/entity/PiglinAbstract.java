// Stand-in for the server API (org.bukkit.entity.PiglinAbstract): a piglin or piglin brute.
package org.bukkit.entity;

public interface PiglinAbstract extends Monster, Ageable {

    boolean isBaby();

    void setBaby(boolean flag);

    boolean isImmuneToZombification();

    void setImmuneToZombification(boolean flag);
}
