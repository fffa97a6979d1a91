// Stand-in for the server API (org.bukkit.entity.Drowned): a drowned.
package org.bukkit.entity;

public interface Drowned extends Zombie {
}
