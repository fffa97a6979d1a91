// Stand-in for the server API (org.bukkit.entity.LargeFireball): a large fireball.
package org.bukkit.entity;

public interface LargeFireball extends Fireball {
}
