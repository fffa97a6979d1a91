// Stand-in for the server API (org.bukkit.entity.Zombie): a zombie.
package org.bukkit.entity;

public interface Zombie extends Monster, Ageable {

    boolean isBaby();

    void setBaby(boolean flag);

    boolean isConverting();

    int getConversionTime();

    void setConversionTime(int time);
}
