// Stand-in for the server API (org.bukkit.entity.SpawnCategory): the category a mob is counted in for natural spawning.
package org.bukkit.entity;

public enum SpawnCategory {
    MONSTER,
    ANIMAL,
    WATER_ANIMAL,
    WATER_AMBIENT,
    WATER_UNDERGROUND_CREATURE,
    AMBIENT,
    AXOLOTL,
    MISC;
}
