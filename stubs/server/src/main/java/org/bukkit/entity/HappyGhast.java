// Stand-in for the server API (org.bukkit.entity.HappyGhast): a happy ghast.
package org.bukkit.entity;

public interface HappyGhast extends Animals {
}
