// Stand-in for the server API (org.bukkit.entity.Camel): a camel.
package org.bukkit.entity;

public interface Camel extends AbstractHorse, Sittable {

    boolean isDashing();

    void setDashing(boolean dashing);
}
