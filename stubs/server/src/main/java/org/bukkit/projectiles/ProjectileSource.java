// Stand-in for the server API (org.bukkit.projectiles.ProjectileSource): what a projectile came from.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
