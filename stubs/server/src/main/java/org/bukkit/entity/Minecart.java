// Stand-in for the server API (org.bukkit.entity.Minecart): a minecart.
package org.bukkit.entity;

public interface Minecart extends Vehicle {
}
