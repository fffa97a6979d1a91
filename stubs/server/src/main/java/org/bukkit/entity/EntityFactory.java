// Stand-in for the server API (org.bukkit.entity.EntityFactory): makes entity snapshots from their text form.
package org.bukkit.entity;

public interface EntityFactory {

    EntitySnapshot createEntitySnapshot(String input);
}
