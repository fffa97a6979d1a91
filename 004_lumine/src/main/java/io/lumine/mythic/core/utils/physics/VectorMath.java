package io.lumine.mythic.core.utils.physics;

import org.bukkit.util.Vector;

/**
 * Vector helpers for the physics code.
 */
public final class VectorMath {

    private VectorMath() {}

    /**
     * The unit direction pointing from {@code from} toward {@code to}. When both points are the
     * same there is no direction, and straight down is returned so that a ray cast along it is
     * still valid.
     */
    public static Vector angleBetween(Vector from, Vector to) {
        // to is cloned first so that subtract does not change the caller's vector.
        Vector direction = to.clone().subtract(from);
        // Normalizing a zero vector divides by zero and gives NaN. Only an exact zero length is
        // caught.
        if (direction.lengthSquared() == 0) {
            return new Vector(0, -1, 0);
        }
        return direction.normalize();
    }
}
