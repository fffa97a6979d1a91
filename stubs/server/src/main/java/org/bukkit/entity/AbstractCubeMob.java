// Stand-in for the server API (org.bukkit.entity.AbstractCubeMob): a mob of cubes that comes in sizes.
package org.bukkit.entity;

public interface AbstractCubeMob extends Mob {

    int getSize();

    void setSize(int size);
}
