// Stand-in for the server API (org.bukkit.entity.IronGolem): an iron golem.
package org.bukkit.entity;

public interface IronGolem extends Golem {

    boolean isPlayerCreated();

    void setPlayerCreated(boolean playerCreated);
}
