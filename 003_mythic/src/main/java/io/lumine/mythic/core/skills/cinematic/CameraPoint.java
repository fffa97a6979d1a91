package io.lumine.mythic.core.skills.cinematic;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;

/**
 * A single waypoint on a {@link CameraPath}. The location is always stored as a
 * concrete {@link AbstractLocation} (relative dx/dy/dz offsets are baked at
 * resolution time when anchored), and the per-segment hints
 * (hold + easing-toward-next) travel alongside it.
 */
public final class CameraPoint {

    private final AbstractLocation location;
    private final int holdTicks;
    /** Easing applied between this point and the next one (null = path default). */
    private final Easing easingToNext;
    /** True if the source point used {@code ~} so it can be re-anchored at runtime. */
    private final boolean relative;

    public CameraPoint(AbstractLocation location, int holdTicks, Easing easingToNext, boolean relative) {
        this.location = location;
        // Negative holds are clamped, so a hold of -5 becomes 0 and the hold is never negative.
        this.holdTicks = Math.max(0, holdTicks);
        this.easingToNext = easingToNext;
        this.relative = relative;
    }

    public AbstractLocation getLocation() {
        return location;
    }

    public int getHoldTicks() {
        return holdTicks;
    }

    public Easing getEasingToNext() {
        return easingToNext;
    }

    public boolean isRelative() {
        return relative;
    }

    /**
     * Re-bake the point against an anchor, promoting a relative path coordinate into
     * an absolute one. Returns {@code this} if the point was already absolute or no
     * anchor is given.
     */
    public CameraPoint resolve(AbstractLocation anchor) {
        if (!relative || anchor == null) {
            return this;
        }
        // The anchor supplies the world and base position, while yaw and pitch come from the point
        // unchanged. For example, anchor x=100 plus dx=2.5 gives x=102.5.
        AbstractLocation absolute = new AbstractLocation(
                anchor.getWorld(),
                anchor.getX() + location.getX(),
                anchor.getY() + location.getY(),
                anchor.getZ() + location.getZ(),
                location.getYaw(),
                location.getPitch()
        );
        // The result is marked absolute, so resolving it again returns it as is instead of adding
        // the offset a second time.
        return new CameraPoint(absolute, holdTicks, easingToNext, false);
    }

    /**
     * Parses one entry of a {@code points:} list. Format:
     * <pre>
     *   &lt;world|~&gt;,x,y,z,yaw,pitch
     *   &lt;world|~&gt;,x,y,z,yaw,pitch,&lt;holdTicks&gt;
     *   &lt;world|~&gt;,x,y,z,yaw,pitch,&lt;holdTicks&gt;,&lt;EASING&gt;
     * </pre>
     * Empty trailing fields mean "use the default". Coordinates are absolute when
     * the world token is concrete and relative ({@code dx/dy/dz} offsets) when the
     * token is {@code ~}; yaw and pitch are always taken as given.
     */
    public static CameraPoint fromString(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("CameraPoint string is null");
        }
        // String.split drops trailing empty fields, so "w,1,2,3,0,0,," gives 6 parts. An inner
        // empty field, as in "~,1,2,3,0,0,,E", stays and leaves the hold at 0.
        String[] parts = raw.trim().split(",");
        if (parts.length < 6) {
            throw new IllegalArgumentException(
                    "CameraPoint requires at least world,x,y,z,yaw,pitch — got: " + raw);
        }

        String world = parts[0].trim();
        // A malformed number throws NumberFormatException, which is an IllegalArgumentException,
        // the same type callers see for the length and world errors.
        double x = Double.parseDouble(parts[1].trim());
        double y = Double.parseDouble(parts[2].trim());
        double z = Double.parseDouble(parts[3].trim());
        float yaw = Float.parseFloat(parts[4].trim());
        float pitch = Float.parseFloat(parts[5].trim());

        int hold = 0;
        Easing easing = null;
        if (parts.length >= 7 && !parts[6].trim().isEmpty()) {
            hold = Integer.parseInt(parts[6].trim());
        }
        if (parts.length >= 8 && !parts[7].trim().isEmpty()) {
            easing = Easing.fromString(parts[7].trim(), null);
        }

        boolean relative = "~".equals(world);
        AbstractLocation loc;
        if (relative) {
            // World is a placeholder — the real one is supplied by the anchor
            // when the path is resolved at runtime.
            loc = new AbstractLocation((AbstractWorld) null, x, y, z, yaw, pitch);
        } else {
            // The world is looked up at parse time, so a concrete world name must already be
            // loaded or the whole entry is rejected.
            AbstractWorld resolved = MythicProvider.get().getBootstrap().getWorld(world);
            if (resolved == null) {
                throw new IllegalArgumentException("Unknown world '" + world + "' in camera point: " + raw);
            }
            loc = new AbstractLocation(resolved, x, y, z, yaw, pitch);
        }

        return new CameraPoint(loc, hold, easing, relative);
    }

}
