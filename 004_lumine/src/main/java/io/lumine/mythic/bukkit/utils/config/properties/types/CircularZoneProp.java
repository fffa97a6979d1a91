/*
 * Handles a circular zone as two child properties: a LocProp centre at "<node>.Center" and a
 * DoubleProp radius at "<node>.Radius". compute, the default and set all go through these two
 * children, which combine or split the value through CircularZone.
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.CircularZone;

import org.bukkit.configuration.ConfigurationSection;

public class CircularZoneProp extends PropertyType<CircularZone> {

	private final LocProp center;
	private final DoubleProp radius;
	
    /**
     * Without a given zone, each child supplies its own default centre and radius.
     */
    public CircularZoneProp(LuminePlugin plugin, Object file, String node) {
        super(plugin, file, node);
        this.center = new LocProp(plugin, file, node + ".Center");
        this.radius = new DoubleProp(plugin, file, node + ".Radius");
    }

    public CircularZoneProp(LuminePlugin plugin, Object file, String node, CircularZone defaultValue) {
        super(plugin, file, node);
        // The centre and radius of the given zone become the defaults of the two children.
        this.center = new LocProp(plugin, file, node + ".Center", defaultValue.getCenter());
        this.radius = new DoubleProp(plugin, file, node + ".Radius", defaultValue.getRadius());
    }

    @Override
    protected CircularZone compute(final ConfigurationSection section, final String node) {
        // The node argument is not used; each child resolves its own path against the section
        // passed in.
        return CircularZone.of(
        		this.center.get(section),
        		this.radius.get(section)
        		);
    }

    @Override
    protected CircularZone getDefaultValue() {
        return CircularZone.of(
        		this.center.getDefaultValue(),
        		this.radius.getDefaultValue()
        		);
    }
    
    @Override
    public void set(final String holder, final CircularZone value) {
        if (this.config == null) return;
        // Each part is written by its own child with the same holder; the zone is never stored as
        // one value.
        this.center.set(holder, value.getCenter());
        this.radius.set(holder, value.getRadius());
    }
}
