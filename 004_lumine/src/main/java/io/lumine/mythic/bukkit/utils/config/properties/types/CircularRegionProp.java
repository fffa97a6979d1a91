/*
 * Handles a circular region as two child properties: a PositionProp centre at "<node>.Center" and
 * a DoubleProp radius at "<node>.Radius". Reading, defaults and writing all go through those
 * children, which combine or split the value through CircularRegion. The stored format of each
 * part is therefore set by its child.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.CircularRegion;

import org.bukkit.configuration.ConfigurationSection;

public class CircularRegionProp extends PropertyType<CircularRegion> {

	private final PositionProp center;
	private final DoubleProp radius;
	
    /**
     * Without a given region, each child supplies its own default centre and radius.
     */
    public CircularRegionProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.center = new PositionProp(plugin, file, node + ".Center");
        this.radius = new DoubleProp(plugin, file, node + ".Radius");
    }

    /**
     * The given region supplies the defaults of both children, so its centre and radius become the
     * fallback values.
     */
    public CircularRegionProp(LuminePlugin plugin, Object file, String node, CircularRegion defaultValue) {
        super(plugin, file, node);
        this.center = new PositionProp(plugin, file, node + ".Center", defaultValue.getCenter());
        this.radius = new DoubleProp(plugin, file, node + ".Radius", defaultValue.getRadius());
    }

    @Override
    protected CircularRegion compute(final ConfigurationSection section, final String node) {
        // The node argument is not used; both children resolve their own paths in the same
        // section.
        return CircularRegion.of(
        		this.center.get(section),
        		this.radius.get(section)
        		);
    }

    @Override
    protected CircularRegion getDefaultValue() {
        return CircularRegion.of(
        		this.center.getDefaultValue(),
        		this.radius.getDefaultValue()
        		);
    }
    
    @Override
    public void set(final String holder, final CircularRegion value) {
        if (this.config == null) return;
        // The same holder is passed to both children, and each child writes its own part.
        this.center.set(holder, value.getCenter());
        this.radius.set(holder, value.getRadius());
    }
}
