// Stand-in for the server API (org.bukkit.entity.Egg): a thrown egg.
package org.bukkit.entity;

public interface Egg extends ThrowableProjectile {
}
