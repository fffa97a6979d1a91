// Stand-in for the server API (org.bukkit.entity.Husk): a husk.
package org.bukkit.entity;

public interface Husk extends Zombie {
}
