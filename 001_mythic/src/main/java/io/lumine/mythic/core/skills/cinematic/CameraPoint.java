package io.lumine.mythic.core.skills.cinematic;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;

/**
 * A single point along a {@link CameraPath}: where the camera is, how it is
 * oriented, how long the leg to the next point lasts, and which easing curve
 * carries it to the *next* point.
 *
 * <p>Parsed from the compact comma-separated string form
 * {@code "<world>,<x>,<y>,<z>,<yaw>,<pitch>[,<hold_ticks>[,<easing>]]"}.
 */
public final class CameraPoint {

	private final AbstractLocation location;
	private final int holdTicks;
	private final Easing easingToNext;
	private final boolean relative;

	public CameraPoint(AbstractLocation location, int holdTicks, Easing easingToNext, boolean relative) {
		this.location = location;
		// Negative holds become 0, which CameraPath treats as an unauthored leg.
		this.holdTicks = Math.max(0, holdTicks);
		// Null means the leg uses the path's default easing.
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

	/**
	 * {@code true} when this point was authored with a literal {@code ~} in the
	 * world slot (see {@link #fromString(String)}). Its {@link #getLocation()}
	 * coordinates are then offsets with no world, until
	 * {@link #resolve(AbstractLocation)} pins them to a concrete location.
	 */
	public boolean isRelative() {
		return relative;
	}

	/**
	 * Returns a concrete (non-relative) copy of this point, pinned at
	 * {@code anchor} + this point's offset, keeping this point's yaw and pitch.
	 * A non-relative point, or a call with a null anchor, returns {@code this}
	 * unchanged.
	 */
	public CameraPoint resolve(AbstractLocation anchor) {
		if (!relative || anchor == null) return this;
		// The offsets are added to the anchor, and the world comes from the anchor. Yaw and pitch
		// stay as authored and are not added to the anchor's.
		AbstractLocation abs = new AbstractLocation(anchor.getWorld(),
			anchor.getX() + location.getX(),
			anchor.getY() + location.getY(),
			anchor.getZ() + location.getZ(),
			location.getYaw(), location.getPitch());
		// The relative flag is cleared, so resolving again returns this point unchanged.
		return new CameraPoint(abs, holdTicks, easingToNext, false);
	}

	/**
	 * Parses the compact comma-separated form. A world token of the literal string
	 * {@code ~} produces a point flagged {@link #isRelative() relative}.
	 *
	 * @throws IllegalArgumentException if the string is null or doesn't have at
	 *         least the six required world/xyz/yaw/pitch tokens, or if any numeric
	 *         field fails to parse.
	 */
	public static CameraPoint fromString(String raw) {
		if (raw == null) throw new IllegalArgumentException("CameraPoint string is null");
		// split drops trailing empty tokens, and tokens past the eighth are ignored. For example,
		// "world,0,64,0,90,0,20,LINEAR" gives a 20-tick hold with LINEAR easing.
		String[] parts = raw.trim().split(",");
		if (parts.length < 6) {
			throw new IllegalArgumentException("CameraPoint requires at least world,x,y,z,yaw,pitch \u2014 got: " + raw);
		}
		String world = parts[0].trim();
		double x = Double.parseDouble(parts[1].trim());
		double y = Double.parseDouble(parts[2].trim());
		double z = Double.parseDouble(parts[3].trim());
		float yaw = Float.parseFloat(parts[4].trim());
		float pitch = Float.parseFloat(parts[5].trim());

		int hold = 0;
		Easing easing = null;
		// An empty slot is allowed, so "~,1,2,3,0,0,,LINEAR" sets an easing with no hold.
		// NumberFormatException is an IllegalArgumentException, which matches the documented
		// contract.
		if (parts.length >= 7 && !parts[6].trim().isEmpty()) hold = Integer.parseInt(parts[6].trim());
		if (parts.length >= 8 && !parts[7].trim().isEmpty()) easing = Easing.fromString(parts[7].trim(), null);

		// Only the exact token ~ (after trimming) marks a point as relative.
		boolean relative = "~".equals(world);
		// A relative point's coordinates are offsets and its world stays unset;
		// resolve() supplies both from the anchor.
		AbstractLocation loc = relative
			? new AbstractLocation((AbstractWorld) null, x, y, z, yaw, pitch)
			: new AbstractLocation(MythicProvider.get().getBootstrap().getWorld(world), x, y, z, yaw, pitch);
		return new CameraPoint(loc, hold, easing, relative);
	}
}
