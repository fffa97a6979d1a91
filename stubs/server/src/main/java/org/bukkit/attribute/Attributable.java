// Stand-in for the server API (org.bukkit.attribute.Attributable): something that holds attributes.
package org.bukkit.attribute;

public interface Attributable {

    AttributeInstance getAttribute(Attribute attribute);

    /**
     * An empty body here, so nothing is registered; on the server this adds the attribute to the
     * holder.
     */
    default void registerAttribute(Attribute attribute) {
    }
}
