// Stand-in for the server API (org.bukkit.entity.Skeleton): a skeleton.
package org.bukkit.entity;

public interface Skeleton extends Monster {

    boolean isConverting();

    int getConversionTime();

    void setConversionTime(int time);
}
