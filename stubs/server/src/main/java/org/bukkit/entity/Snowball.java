// Stand-in for the server API (org.bukkit.entity.Snowball): a snowball.
package org.bukkit.entity;

public interface Snowball extends ThrowableProjectile {
}
