/*
 * A pin backed by one config point. Loading reads the point from the pin's file and adds it as the
 * pin's location, and throws if the point is absent. Saving writes the first held location back
 * under the same property.
 */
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
 * A pin holding exactly one location, kept in config as a point under "Location".
 */
public class SinglePin extends Pin {

	/**
	 * One static property shared by every `SinglePin`; it reads and writes the "Location" key in
	 * the config scope of whichever file and pin it is given.
	 */
	private static final PointProp LOCATION = Property.Point(Scope.CONFIG, "Location");

	public SinglePin(Pack pack, File file, String node) {
		super(pack, file, node);
	}

	public SinglePin(Pack pack, File file, String node, AbstractLocation location) {
		super(pack, file, node, location);
	}

	@Override
	public void loadLocations() {
		Point point = LOCATION.fget(file, this);
		// A missing point stops loading with an exception that names the node, so the pin is never
		// left without a location.
		if (point == null) {
			throw new IllegalStateException("Pin " + propertyNode + " has no location");
		}
		this.locations.add(BukkitAdapter.adapt(point.toLocation()));
	}

	@Override
	public void save() {
		// With no location held, nothing is written and any stored point stays as it is.
		if (locations.isEmpty()) return;
		LOCATION.fset(file, this, Point.of(BukkitAdapter.adapt(locations.get(0))));
	}

}
