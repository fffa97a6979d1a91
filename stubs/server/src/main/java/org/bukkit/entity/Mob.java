// Stand-in for the server API (org.bukkit.entity.Mob): a living entity with a target.
package org.bukkit.entity;

public interface Mob extends LivingEntity {

    void setTarget(LivingEntity target);

    LivingEntity getTarget();

    void setAware(boolean aware);

    boolean isAware();
}
