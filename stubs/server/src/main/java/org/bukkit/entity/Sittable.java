// Stand-in for the server API (org.bukkit.entity.Sittable): an entity that can sit.
package org.bukkit.entity;

public interface Sittable {

    boolean isSitting();

    void setSitting(boolean sitting);
}
