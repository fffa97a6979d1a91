package io.lumine.mythic.core.utils;

import io.lumine.mythic.api.adapters.AbstractVector;

/**
 * Rotations of vectors used by the shape effects. The vector given is changed and returned.
 */
public final class VectorUtils {

    private VectorUtils() {
    }

    /**
     * Rotates by the angles in radians, around X, then Y, then Z.
     */
    public static AbstractVector rotateVector(AbstractVector v, double angleX, double angleY, double angleZ) {
        v.rotateAroundX(angleX);
        v.rotateAroundY(angleY);
        v.rotateAroundZ(angleZ);
        return v;
    }

    /**
     * Turns a vector given relative to a facing (Z forward) to the facing with the yaw and pitch in
     * degrees.
     */
    public static AbstractVector rotateVector(AbstractVector v, float yawDegrees, float pitchDegrees) {
        double yaw = Math.toRadians(-1 * (yawDegrees + 90));
        double pitch = Math.toRadians(-pitchDegrees);

        double cosYaw = Math.cos(yaw);
        double cosPitch = Math.cos(pitch);
        double sinYaw = Math.sin(yaw);
        double sinPitch = Math.sin(pitch);

        // Around Z by the pitch
        double initialX = v.getX();
        double initialY = v.getY();
        double x = initialX * cosPitch - initialY * sinPitch;
        double y = initialX * sinPitch + initialY * cosPitch;

        // Around Y by the yaw
        double initialZ = v.getZ();
        initialX = x;
        double z = initialZ * cosYaw - initialX * sinYaw;
        x = initialZ * sinYaw + initialX * cosYaw;

        return v.setX(x).setY(y).setZ(z);
    }
}
