// Stand-in for the server API (org.bukkit.entity.ChestedHorse): a horse-like animal that can carry a chest.
package org.bukkit.entity;

public interface ChestedHorse extends AbstractHorse {

    boolean isCarryingChest();

    void setCarryingChest(boolean chest);
}
