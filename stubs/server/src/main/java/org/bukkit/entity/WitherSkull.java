// Stand-in for the server API (org.bukkit.entity.WitherSkull): a wither skull.
package org.bukkit.entity;

public interface WitherSkull extends Fireball {

    boolean isCharged();

    void setCharged(boolean charged);
}
