// Stand-in for the server API (org.bukkit.entity.Creature): a mob that moves by itself.
package org.bukkit.entity;

public interface Creature extends Mob {
}
