// Stand-in for the server API (org.bukkit.entity.Guardian): a guardian, whose laser can be shown.
package org.bukkit.entity;

public interface Guardian extends Mob {

    boolean setLaser(boolean activated);

    boolean hasLaser();
}
