// Stand-in for the server API (org.bukkit.entity.PiglinBrute): a piglin brute.
package org.bukkit.entity;

public interface PiglinBrute extends PiglinAbstract {
}
