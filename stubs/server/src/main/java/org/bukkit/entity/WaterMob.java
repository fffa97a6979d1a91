// Stand-in for the server API (org.bukkit.entity.WaterMob): a mob that lives in water.
package org.bukkit.entity;

public interface WaterMob extends Creature {
}
