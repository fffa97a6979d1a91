// Stand-in for the server API (org.bukkit.entity.Fireball): a fireball.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile, Explosive {

    Vector getDirection();

    void setDirection(Vector direction);
}
