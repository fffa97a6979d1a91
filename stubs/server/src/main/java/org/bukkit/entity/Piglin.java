// Stand-in for the server API (org.bukkit.entity.Piglin): a piglin.
package org.bukkit.entity;

public interface Piglin extends PiglinAbstract {

    boolean isAbleToHunt();

    void setIsAbleToHunt(boolean flag);
}
