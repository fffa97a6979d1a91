// Stand-in for the server API (org.bukkit.entity.EnderPearl): a thrown ender pearl.
package org.bukkit.entity;

public interface EnderPearl extends ThrowableProjectile {
}
