// Stand-in for the server API (org.bukkit.entity.Nautilus): a nautilus.
package org.bukkit.entity;

public interface Nautilus extends AbstractNautilus {
}
