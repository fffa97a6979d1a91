package io.lumine.mythic.core.skills.cinematic;

/**
 * The curve that a camera leg follows from one keyframe to the next: {@link #apply} maps the time
 * through the leg (0 to 1) to the share of the way covered.
 */
public enum Easing {
    LINEAR,
    EASE_IN_OUT_CUBIC,
    /** Spline through the surrounding keyframes; {@link CameraPath} samples it itself. */
    CATMULL_ROM,
    /** Holds the leading keyframe for the whole leg. */
    STEP,
    SMOOTHSTEP;

    public double apply(double t) {
        switch (this) {
            case EASE_IN_OUT_CUBIC:
                // Example: t = 0.25 gives 0.0625, and t = 0.75 gives 0.9375. CATMULL_ROM falls to
                // the linear default here.
                return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
            case STEP:
                // 0 keeps the whole leg at its leading keyframe.
                return 0;
            case SMOOTHSTEP:
                return t * t * (3 - 2 * t);
            default:
                return t;
        }
    }

    /**
     * The easing of that name, in any case; the fallback for none or an unknown name.
     */
    public static Easing fromString(String name, Easing fallback) {
        if (name == null) return fallback;
        try {
            // A blank or unknown name fails valueOf and yields the fallback.
            return valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
