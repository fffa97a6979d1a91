// Stand-in for the server API (org.bukkit.entity.Slime): a slime.
package org.bukkit.entity;

public interface Slime extends AbstractCubeMob {
}
