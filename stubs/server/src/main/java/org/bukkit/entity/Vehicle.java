// Stand-in for the server API (org.bukkit.entity.Vehicle): an entity that can carry passengers.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
