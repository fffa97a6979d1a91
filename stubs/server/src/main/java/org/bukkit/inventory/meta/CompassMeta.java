// Stand-in for the server API (org.bukkit.inventory.meta.CompassMeta): the lodestone a compass points at.
package org.bukkit.inventory.meta;

import org.bukkit.Location;

public interface CompassMeta extends ItemMeta {

    boolean hasLodestone();

    Location getLodestone();

    void setLodestone(Location lodestone);

    boolean isLodestoneTracked();

    void setLodestoneTracked(boolean tracked);

    @Override
    CompassMeta clone();
}
