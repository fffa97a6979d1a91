// Stand-in for the server API (org.bukkit.entity.Ageable): a creature with an age; negative ages are babies.
package org.bukkit.entity;

public interface Ageable extends Creature {

    int getAge();

    void setAge(int age);

    void setAgeLock(boolean lock);

    boolean getAgeLock();

    void setBaby();

    void setAdult();

    boolean isAdult();
}
