package io.lumine.mythic.core.skills.cinematic;

import io.lumine.mythic.api.adapters.AbstractLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable, pre-parsed camera path, built by {@link CameraPathLoader} when the
 * YAML files are loaded.
 *
 * <p>Sampling finds the leg containing the requested frame and interpolates
 * between that leg's two points with the leg's easing. A leg without its own
 * easing under a path-level {@link Easing#CATMULL_ROM} default is instead
 * sampled as a Catmull-Rom spline over the surrounding four points (clamped at
 * the path start/end). Position is interpolated linearly otherwise, yaw along
 * the shortest arc.
 */
public final class CameraPath {

	private final List<CameraPoint> points;
	private final int totalDuration;
	private final boolean loop;
	private final Easing defaultEasing;
	// One start frame / duration per leg, i.e. between points.get(i) and
	// points.get(i+1). A path with only one point has no legs at all and
	// always resolves to that point's location regardless of the frame.
	private final int[] legStartFrames;
	private final int[] legDurations;
	/**
	 * The only mutable field. The loader sets it after construction. resolveRelative builds a new
	 * path without it, so a resolved copy returns null here.
	 */
	private File sourceFile;

	public CameraPath(List<CameraPoint> points, int totalDuration, boolean loop, Easing defaultEasing) {
		if (points == null || points.isEmpty()) throw new IllegalArgumentException("CameraPath requires at least one point");
		// This copy is immutable, so later changes to the caller's list don't reach the path.
		// List.copyOf also rejects null elements with a NullPointerException.
		this.points = List.copyOf(points);
		this.loop = loop;
		this.defaultEasing = defaultEasing != null ? defaultEasing : Easing.LINEAR;

		int numLegs = Math.max(0, this.points.size() - 1);
		this.legDurations = new int[numLegs];
		this.legStartFrames = new int[numLegs];
		// Sum the authored holdTicks first, so unspecified legs share whatever
		// budget the specified legs leave over.
		int sumSpecified = 0;
		int specifiedCount = 0;
		for (int i = 0; i < numLegs; i++) {
			CameraPoint p = this.points.get(i);
			// Only legs 0..n-2 are counted, so the last point's holdTicks never affects timing. A
			// hold of 0 means the leg is unauthored; CameraPoint clamps negative holds to 0.
			if (p.getHoldTicks() > 0) {
				sumSpecified += p.getHoldTicks();
				specifiedCount += 1;
			}
		}
		if (numLegs == 0) {
			this.totalDuration = Math.max(1, totalDuration);
		} else if (specifiedCount == numLegs) {
			// Fully authored holds define the real duration.
			for (int i = 0; i < numLegs; i++) {
				legDurations[i] = Math.max(1, this.points.get(i).getHoldTicks());
			}
			// The totalDuration argument is ignored in this case. For example, holds of 20 and 30
			// give a total of 50.
			this.totalDuration = sumSpecified;
		} else {
			// At least one leg is unauthored: split the remaining budget (at least
			// one tick per unspecified leg) evenly across the unspecified legs.
			int remainingDuration = Math.max(numLegs - specifiedCount, totalDuration - sumSpecified);
			int unspecifiedLegs = numLegs - specifiedCount;
			int perLeg = Math.max(1, remainingDuration / unspecifiedLegs);
			int assignedSum = 0;
			for (int i = 0; i < numLegs; i++) {
				int h = this.points.get(i).getHoldTicks();
				legDurations[i] = h > 0 ? h : perLeg;
				assignedSum += legDurations[i];
			}
			this.totalDuration = assignedSum;
		}
		// Prefix sums: durations 40, 30 and 30 give start frames 0, 40 and 70.
		int acc = 0;
		for (int i = 0; i < numLegs; i++) {
			legStartFrames[i] = acc;
			acc += legDurations[i];
		}
	}

	public int getTotalDuration() {
		return totalDuration;
	}

	public boolean isLoop() {
		return loop;
	}

	public List<CameraPoint> getPoints() {
		return points;
	}

	public Easing getDefaultEasing() {
		return defaultEasing;
	}

	public File getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(File file) {
		this.sourceFile = file;
	}

	public boolean hasRelativePoints() {
		for (CameraPoint p : points) if (p.isRelative()) return true;
		return false;
	}

	/**
	 * Returns a new {@link CameraPath} with every {@link CameraPoint#isRelative()}
	 * point resolved against {@code anchor} (see {@link CameraPoint#resolve}).
	 * Returns {@code this} unchanged when the anchor is null or the path has no
	 * relative points.
	 */
	public CameraPath resolveRelative(AbstractLocation anchor) {
		if (anchor == null || !hasRelativePoints()) return this;
		List<CameraPoint> resolved = new ArrayList<>(points.size());
		for (CameraPoint p : points) resolved.add(p.resolve(anchor));
		// The derived totalDuration, with the holds unchanged, reproduces the same per-leg
		// durations.
		return new CameraPath(resolved, totalDuration, loop, defaultEasing);
	}

	/**
	 * Samples the camera location at a given frame. {@code frame} is clamped to
	 * {@code [0, totalDuration - 1]}.
	 */
	public AbstractLocation sample(int frame) {
		// A single point ignores the frame. A copy is returned so callers never change the stored
		// location.
		if (points.size() == 1) return cloneLocation(points.get(0).getLocation());

		// Frames never wrap here. Frames past the end hold the final frame, and negative frames
		// hold the first.
		int clamped = Math.max(0, Math.min(totalDuration - 1, frame));
		int leg = 0;
		// Scan backwards for the last leg that starts at or before the frame. Starts of 0, 40 and
		// 70 with frame 55 give leg 1. Leg 0 always starts at 0, so the default of 0 is always
		// correct.
		for (int i = legStartFrames.length - 1; i >= 0; i--) {
			if (clamped >= legStartFrames[i]) {
				leg = i;
				break;
			}
		}
		// Frame 55 in a 30-tick leg that starts at 40 gives 0.5.
		double localT = (double) (clamped - legStartFrames[leg]) / legDurations[leg];
		if (localT < 0) localT = 0;
		if (localT > 1) localT = 1;

		// A leg whose own easing is STEP snaps to its leading point and never blends.
		Easing legEasing = points.get(leg).getEasingToNext();
		if (legEasing == Easing.STEP) return cloneLocation(points.get(leg).getLocation());

		// A leg without its own easing under a path-level catmull_rom default uses
		// all four surrounding control points.
		if (legEasing == null && defaultEasing == Easing.CATMULL_ROM) {
			return sampleCatmullRom(leg, localT);
		}
		Easing easing = legEasing != null ? legEasing : defaultEasing;
		// An explicit per-leg catmull_rom easing falls back to linear for that leg.
		if (easing == Easing.CATMULL_ROM) easing = Easing.LINEAR;
		double u = easing.apply(localT);

		CameraPoint from = points.get(leg);
		CameraPoint to = points.get(leg + 1);
		return lerpPoints(from.getLocation(), to.getLocation(), u);
	}

	private AbstractLocation sampleCatmullRom(int leg, double t) {
		int n = points.size();
		// On the first leg p0 repeats p1, and on the last leg p3 repeats p2.
		AbstractLocation p0 = points.get(Math.max(0, leg - 1)).getLocation();
		AbstractLocation p1 = points.get(leg).getLocation();
		AbstractLocation p2 = points.get(Math.min(n - 1, leg + 1)).getLocation();
		AbstractLocation p3 = points.get(Math.min(n - 1, leg + 2)).getLocation();

		double x = catmull(p0.getX(), p1.getX(), p2.getX(), p3.getX(), t);
		double y = catmull(p0.getY(), p1.getY(), p2.getY(), p3.getY(), t);
		double z = catmull(p0.getZ(), p1.getZ(), p2.getZ(), p3.getZ(), t);
		// Yaw interpolates between the leg's two endpoints along the shortest arc;
		// pitch follows the spline like the position does.
		float yaw = lerpYaw(p1.getYaw(), p2.getYaw(), (float) t);
		float pitch = (float) catmull(p0.getPitch(), p1.getPitch(), p2.getPitch(), p3.getPitch(), t);
		return new AbstractLocation(p1.getWorld(), x, y, z, yaw, pitch);
	}

	private static double catmull(double p0, double p1, double p2, double p3, double t) {
		double t2 = t * t;
		double t3 = t2 * t;
		// Uniform Catmull-Rom. It yields p1 at t=0 and p2 at t=1, so adjacent legs meet.
		return 0.5 * ((2 * p1)
			+ (-p0 + p2) * t
			+ (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
			+ (-p0 + 3 * p1 - 3 * p2 + p3) * t3);
	}

	private static AbstractLocation lerpPoints(AbstractLocation a, AbstractLocation b, double t) {
		double x = a.getX() + (b.getX() - a.getX()) * t;
		double y = a.getY() + (b.getY() - a.getY()) * t;
		double z = a.getZ() + (b.getZ() - a.getZ()) * t;
		float yaw = lerpYaw(a.getYaw(), b.getYaw(), (float) t);
		float pitch = (float) (a.getPitch() + (b.getPitch() - a.getPitch()) * t);
		return new AbstractLocation(a.getWorld(), x, y, z, yaw, pitch);
	}

	/**
	 * Interpolates yaw along the shortest arc between {@code from} and {@code to}
	 * (e.g. going from 350° to 10° passes through 0°/360°, not back around through
	 * 180).
	 */
	private static float lerpYaw(float from, float to, float t) {
		// Normalizes the difference into [-180, 180). From 350 to 10: (-340 + 540) % 360 - 180 =
		// 20. The result is not wrapped, so that leg ends at 370.
		float delta = ((to - from) % 360f + 540f) % 360f - 180f;
		return from + delta * t;
	}

	private static AbstractLocation cloneLocation(AbstractLocation l) {
		return new AbstractLocation(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
	}
}
