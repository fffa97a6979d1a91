// Stand-in for the server API (org.bukkit.entity.Flying): a flying mob.
package org.bukkit.entity;

public interface Flying extends Mob {
}
