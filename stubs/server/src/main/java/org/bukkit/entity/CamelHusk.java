// Stand-in for the server API (org.bukkit.entity.CamelHusk): a camel husk.
package org.bukkit.entity;

public interface CamelHusk extends Camel {
}
