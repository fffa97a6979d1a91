// Stand-in for the server API (org.bukkit.FluidCollisionMode): whether a ray stops at fluids.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER,
    SOURCE_ONLY,
    ALWAYS
}
