// Stand-in for the server API (CompassMeta): a compass's lodestone, kept in the meta's extra data.
package io.lumine.stub.server;

import java.util.Map;

import org.bukkit.inventory.meta.CompassMeta;

public class StubCompassMeta extends StubItemMeta implements CompassMeta {

    public StubCompassMeta() {
    }

    public StubCompassMeta(StubItemMeta meta) {
        super(meta);
    }

    @Override
    public boolean hasLodestone() {
        return extra.containsKey("lodestone");
    }

    @Override
    public org.bukkit.Location getLodestone() {
        org.bukkit.Location location = extra("lodestone");
        return location == null ? null : location.clone();
    }

    @Override
    public void setLodestone(org.bukkit.Location lodestone) {
        extra("lodestone", lodestone == null ? null : lodestone.clone());
    }

    @Override
    public boolean isLodestoneTracked() {
        Boolean tracked = extra("lodestoneTracked");
        return tracked != null && tracked;
    }

    @Override
    public void setLodestoneTracked(boolean tracked) {
        extra("lodestoneTracked", tracked ? Boolean.TRUE : null);
    }

    @Override
    public StubCompassMeta clone() {
        return (StubCompassMeta) super.clone();
    }
}
