// Stand-in for the server API (org.bukkit.entity.Tameable): an animal that can be tamed and owned.
package org.bukkit.entity;

import java.util.UUID;

public interface Tameable extends Animals {

    boolean isTamed();

    void setTamed(boolean tame);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer tamer);

    UUID getOwnerUniqueId();
}
