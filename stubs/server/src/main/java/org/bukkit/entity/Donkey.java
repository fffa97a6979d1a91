// Stand-in for the server API (org.bukkit.entity.Donkey): a donkey.
package org.bukkit.entity;

public interface Donkey extends ChestedHorse {
}
