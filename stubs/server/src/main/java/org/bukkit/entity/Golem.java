// Stand-in for the server API (org.bukkit.entity.Golem): a golem.
package org.bukkit.entity;

public interface Golem extends Creature {
}
