// Stand-in for the server API (org.bukkit.entity.Animals): an animal.
package org.bukkit.entity;

public interface Animals extends Ageable {
}
