// Stand-in for the server API (org.bukkit.entity.Fish): a fish.
package org.bukkit.entity;

public interface Fish extends WaterMob {
}
