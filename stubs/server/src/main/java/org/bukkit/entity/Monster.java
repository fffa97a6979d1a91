// Stand-in for the server API (org.bukkit.entity.Monster): a hostile creature.
package org.bukkit.entity;

public interface Monster extends Creature {
}
