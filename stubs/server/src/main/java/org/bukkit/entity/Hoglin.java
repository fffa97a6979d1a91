// Stand-in for the server API (org.bukkit.entity.Hoglin): a hoglin.
package org.bukkit.entity;

public interface Hoglin extends Animals {

    boolean isImmuneToZombification();

    void setImmuneToZombification(boolean flag);

    boolean isAbleToBeHunted();

    void setIsAbleToBeHunted(boolean flag);
}
