// Stand-in for the server API (org.bukkit.entity.Mule): a mule.
package org.bukkit.entity;

public interface Mule extends ChestedHorse {
}
