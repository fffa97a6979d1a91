// Stand-in for the server API (org.bukkit.entity.Explosive): an entity that explodes.
package org.bukkit.entity;

public interface Explosive extends Entity {

    float getYield();

    void setYield(float yield);

    boolean isIncendiary();

    void setIsIncendiary(boolean isIncendiary);
}
