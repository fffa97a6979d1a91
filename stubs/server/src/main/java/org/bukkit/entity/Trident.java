// Stand-in for the server API (org.bukkit.entity.Trident): a thrown trident.
package org.bukkit.entity;

public interface Trident extends AbstractArrow, ThrowableProjectile {
}
