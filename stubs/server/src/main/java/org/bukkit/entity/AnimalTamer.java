// Stand-in for the server API (org.bukkit.entity.AnimalTamer): someone who can own a tamed animal.
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {

    String getName();

    UUID getUniqueId();
}
