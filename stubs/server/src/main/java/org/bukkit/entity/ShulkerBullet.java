// Stand-in for the server API (org.bukkit.entity.ShulkerBullet): a shulker bullet that homes in on a target.
package org.bukkit.entity;

public interface ShulkerBullet extends Projectile {

    Entity getTarget();

    void setTarget(Entity target);
}
