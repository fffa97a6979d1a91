// Stand-in for the server API (org.bukkit.entity.PigZombie): a zombified piglin.
package org.bukkit.entity;

public interface PigZombie extends Zombie {

    int getAnger();

    void setAnger(int level);

    boolean isAngry();

    void setAngry(boolean angry);

    boolean isVillager();

    void setVillager(boolean flag);
}
