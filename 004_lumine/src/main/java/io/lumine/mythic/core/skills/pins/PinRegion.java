/*
 * A pin that keeps a box-shaped region, built from two configured corner points, plus a list of
 * string tags. loadLocations reads the Pos1, Pos2 and Tags properties from the pin's file. save
 * writes them back under the same keys.
 */
package io.lumine.mythic.core.skills.pins;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.PointProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.serialize.Direction;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.bukkit.utils.serialize.Region;
import io.lumine.mythic.core.config.Scope;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

public class PinRegion extends Pin {
    private static final PointProp POS1 = Property.Point(Scope.CONFIG, "Pos1");

    private static final PointProp POS2 = Property.Point(Scope.CONFIG, "Pos2");
    private static final StringListProp TAGS = Property.StringList(Scope.CONFIG, "Tags");

    // No initializers: loadLocations sets these from the super constructor.
    @Getter @Setter private Region region;
    @Getter private Collection<String> tags;

    public PinRegion(Pack pack, File file, String node) {
        super(pack, file, node);
    }

    public PinRegion(Pack pack, File file, String node, AbstractLocation location) {
        super(pack, file, node);
        // Puts the location into the inherited locations collection only; region and tags are not
        // set here.
        this.locations.add(location);
    }

    public PinRegion(Pack pack, File file, String node, Region region, Collection<String> tags) {
        super(pack, file, node);
        this.region = region;
        // Copies the tags so later changes to the caller's collection do not reach the pin; a null
        // collection throws from the ArrayList constructor.
        this.tags = new ArrayList<>(tags);
    }

    /**
     * Reads the two corners and the tags; a node without both corners leaves the region null.
     */
    public void loadLocations() {
        Point pos1 = POS1.fget(file, this), pos2 = POS2.fget(file, this);
        // Only each point's position is used, so any direction stored with Pos1 or Pos2 is
        // dropped.
        if (pos1 != null && pos2 != null) this.region = Region.of(pos1.getPosition(), pos2.getPosition());
        // Tags are read even when a corner is missing.
        this.tags = new ArrayList<>(TAGS.fget(file, this));
    }

    /**
     * Writes the region's min and max corners as Pos1 and Pos2, and the tags.
     */
    public void save() {
        // Without a region nothing is written, tags included.
        if (this.region == null) return;
        // Both corners are written with a zero direction, since the region keeps no direction.
        POS1.fset(file, this, Point.of(this.region.getMin(), Direction.of(0F, 0F)));
        POS2.fset(file, this, Point.of(this.region.getMax(), Direction.of(0F, 0F)));
        TAGS.fset(file, this, new ArrayList<>(this.tags));
    }
}
