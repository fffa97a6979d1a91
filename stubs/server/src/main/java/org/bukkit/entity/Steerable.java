// Stand-in for the server API (org.bukkit.entity.Steerable): an animal that is ridden with a saddle.
package org.bukkit.entity;

public interface Steerable extends Animals {

    boolean hasSaddle();

    void setSaddle(boolean saddled);
}
