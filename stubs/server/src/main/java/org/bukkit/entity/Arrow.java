// Stand-in for the server API (org.bukkit.entity.Arrow): an arrow.
package org.bukkit.entity;

public interface Arrow extends AbstractArrow {
}
