package io.lumine.mythic.core.skills.projectiles;

/**
 * How a projectile follows the ground: NONE flies freely, SURFACE glides over solid ground, WATER
 * glides over solid ground and liquids alike.
 */
public enum ProjectileSurfaceMode {
    /**
     * The default of every projectile.
     */
    NONE,
    SURFACE,
    WATER
}
