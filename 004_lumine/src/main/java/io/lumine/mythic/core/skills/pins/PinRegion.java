package io.lumine.mythic.core.skills.pins;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.PointProp;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.core.config.Scope;

import java.io.File;

/**
 * A two-corner region with Pos1 and Pos2 keys.
 */
public class PinRegion extends Pin {
    private static final PointProp POS1 = Property.Point(Scope.CONFIG, "Pos1");

    private static final PointProp POS2 = Property.Point(Scope.CONFIG, "Pos2");

    public PinRegion(Pack pack, File file, String node) {
        super(pack, file, node);
    }

    /**
     * Calls the loading constructor, then adds the given location.
     */
    public PinRegion(Pack pack, File file, String node, AbstractLocation location) {
        super(pack, file, node);
        this.locations.add(location);
    }

    /**
     * Reads nothing, so a region starts empty unless built with a location.
     */
    public void loadLocations() {}

    /**
     * Converts each location to a point but writes nothing to the file.
     */
    public void save() {
        Point point = null;
        for (AbstractLocation location : this.locations)
            point = Point.of(BukkitAdapter.adapt(location));
    }
}
