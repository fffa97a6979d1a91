// Stand-in for the server API (org.bukkit.entity.EntitySnapshot): a saved entity that can be spawned again.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface EntitySnapshot {

    EntityType getEntityType();

    Entity createEntity(World world);

    Entity createEntity(Location to);

    String getAsString();
}
