/*
 * Base for a named pin that holds locations tied to a pack, a config file and a property node.
 * Each subclass decides how locations are read and written through loadLocations and save.
 * Lombok's @Data generates accessors, equality and toString over the fields.
 */
package io.lumine.mythic.core.skills.pins;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;

import java.io.File;
import java.util.List;

import lombok.Data;

@Data
public abstract class Pin implements PropertyHolder {

    protected final Pack pack;
    protected final File file;
    protected final String propertyNode;

    // The locations property itself is defined by the individual pin type.
    protected final List<AbstractLocation> locations = Lists.newArrayList();

    public Pin(Pack pack, File file, String node) {
        this.pack = pack;
        this.file = file;
        this.propertyNode = node;
        // The subclass's loadLocations runs during construction. It can therefore rely only on the
        // fields assigned above and on static state.
        loadLocations();
    }

    public Pin(Pack pack, File file, String node, AbstractLocation location) {
        this.pack = pack;
        this.file = file;
        this.propertyNode = node;
        // Seeds the list with the given location and skips loadLocations, so nothing is read from
        // the file.
        this.locations.add(location);
    }

    public abstract void loadLocations();

    public abstract void save();

}
