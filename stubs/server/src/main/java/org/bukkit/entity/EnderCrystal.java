// Stand-in for the server API (org.bukkit.entity.EnderCrystal): an end crystal.
package org.bukkit.entity;

import org.bukkit.Location;

public interface EnderCrystal extends Entity {

    boolean isShowingBottom();

    void setShowingBottom(boolean showing);

    Location getBeamTarget();

    void setBeamTarget(Location location);
}
