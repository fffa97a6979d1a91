/*
 * Tests whether a location lies inside an axis-aligned box given by two configured corners. Each
 * corner is a reference with no comma, "x,y,z", or "world,x,y,z", and its parts may be
 * placeholders. When both corners are fixed at load time, the box is computed once into
 * StaticBounds. Otherwise each contains call resolves the corners against a placeholder context
 * and the tested point. Every axis uses inclusive edges.
 */
package io.lumine.mythic.core.skills.bounds;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.parsers.RandomDouble;

import java.util.List;
import java.util.Optional;

/**
 * Parses and evaluates region bounds syntax.
 */
public class BoundsSpec {

	private final Corner corner1;
	private final Corner corner2;
	/**
	 * Null whenever either corner uses a reference, a non-static placeholder or a random value;
	 * contains then resolves the corners on every call.
	 */
	private final StaticBounds staticBounds;

	public BoundsSpec(MythicLineConfig mlc) {
		String c1 = mlc.getString(new String[]{ "corner1", "c1" }, null);
		String c2 = mlc.getString(new String[]{ "corner2", "c2" }, null);
		if (c1 == null || c2 == null) {
			// Construction fails outright when either corner is missing, so a BoundsSpec always
			// has two parsed corners.
			throw new IllegalArgumentException("Bounds require corner1/c1 and corner2/c2 (pin name, world,x,y,z, or x,y,z)");
		}
		
		this.corner1 = Corner.parse(c1);
		this.corner2 = Corner.parse(c2);
		// Can also throw, when both corners name fixed worlds that differ.
		this.staticBounds = tryPrecompute(corner1, corner2);
	}

	public boolean isStatic() {
		return staticBounds != null;
	}

	public boolean contains(AbstractLocation location) {
		if (location == null || location.getWorld() == null) return false;
		
		if (staticBounds != null) {
			return staticBounds.contains(location);
		}
		// Without a caller-supplied context, placeholders are resolved from a context holding only
		// the tested location.
		return contains(location, PlaceholderContext.builder().location(location).build());
	}

	public boolean contains(AbstractLocation location, PlaceholderContext context) {
		if (location == null || location.getWorld() == null) return false;
		
		if (staticBounds != null) {
			return staticBounds.contains(location);
		}
		
		AbstractLocation loc1 = corner1.resolve(context, location);
		AbstractLocation loc2 = corner2.resolve(context, location);
		// A corner that cannot be resolved (unknown reference, wrong world, blank world) makes the
		// point count as outside.
		if (loc1 == null || loc2 == null) return false;
		
		return aabbContains(loc1, loc2, location);
	}

	private static StaticBounds tryPrecompute(Corner a, Corner b) {
		if (!a.isStatic() || !b.isStatic()) return null;
		
		String worldA = a.staticWorldName();
		String worldB = b.staticWorldName();
		// World names are compared case-insensitively, and a corner without a world does not
		// restrict the other.
		if (worldA != null && worldB != null && !worldA.equalsIgnoreCase(worldB)) {
			throw new IllegalArgumentException("Bounds corner worlds must match");
		}
		
		// Calling get() without a context works here because isStatic has already confirmed that
		// every coordinate is static.
		double x1 = a.x().get();
		double y1 = a.y().get();
		double z1 = a.z().get();
		double x2 = b.x().get();
		double y2 = b.y().get();
		double z2 = b.z().get();
		
		// Example: corners 10,0,-5 and 2,64,5 give x 2..10, y 0..64, z -5..5; the world comes from
		// whichever corner names one, or stays null for any world.
		return new StaticBounds(Math.min(x1, x2), Math.max(x1, x2),
			Math.min(y1, y2), Math.max(y1, y2),
			Math.min(z1, z2), Math.max(z1, z2),
			worldA != null ? worldA : worldB);
	}

	private static boolean sameWorld(AbstractLocation corner, AbstractLocation point) {
		// A corner without a world counts as matching any world.
		return corner.getWorld() == null || corner.getWorld().getName().equalsIgnoreCase(point.getWorld().getName());
	}

	private static boolean aabbContains(AbstractLocation a, AbstractLocation b, AbstractLocation point) {
		double minX = Math.min(a.getX(), b.getX());
		double maxX = Math.max(a.getX(), b.getX());
		double minY = Math.min(a.getY(), b.getY());
		double maxY = Math.max(a.getY(), b.getY());
		double minZ = Math.min(a.getZ(), b.getZ());
		double maxZ = Math.max(a.getZ(), b.getZ());
		
		double x = point.getX();
		double y = point.getY();
		double z = point.getZ();
		// Inclusive on both ends: with x from 2 to 10, a point at exactly x=10 is inside.
		return x >= minX && x <= maxX
			&& y >= minY && y <= maxY
			&& z >= minZ && z <= maxZ;
	}

	private record Corner(
		PlaceholderString reference,
		PlaceholderString world,
		PlaceholderDouble x,
		PlaceholderDouble y,
		PlaceholderDouble z
	) {
		static Corner parse(String value) {
			// A value without commas is kept whole as a reference placeholder, resolved later as a
			// pin or location string.
			if (!value.contains(",")) {
				return new Corner(PlaceholderString.of(value), null, null, null, null);
			}
			
			// Parts are trimmed, so "1, 2, 3" parses; any count other than 3 or 4 throws.
			String[] parts = value.split(",");
			if (parts.length == 3) {
				return new Corner(null, null,
					PlaceholderDouble.of(parts[0].trim()),
					PlaceholderDouble.of(parts[1].trim()),
					PlaceholderDouble.of(parts[2].trim()));
			}
			if (parts.length == 4) {
				return new Corner(null,
					PlaceholderString.of(parts[0].trim()),
					PlaceholderDouble.of(parts[1].trim()),
					PlaceholderDouble.of(parts[2].trim()),
					PlaceholderDouble.of(parts[3].trim()));
			}
			throw new IllegalArgumentException("Bounds corner must be a pin name, world,x,y,z, or x,y,z");
		}

		boolean isStatic() {
			if (reference != null) return false;
			if (!isStaticValue(x) || !isStaticValue(y) || !isStaticValue(z)) return false;
			if (world != null && !world.isStatic()) return false;
			return true;
		}

		private static boolean isStaticValue(PlaceholderDouble value) {
			// RandomDouble is excluded even though it reports itself as static, so each check
			// draws a fresh value instead of freezing one at load.
			return value.isStatic() && !(value instanceof RandomDouble);
		}

		String staticWorldName() {
			if (world == null) return null;
			String name = world.get();
			// A blank world name is treated the same as no world.
			return name == null || name.isBlank() ? null : name;
		}

		AbstractLocation resolve(PlaceholderContext context, AbstractLocation point) {
			if (reference != null) {
				// The reference text is evaluated on every call, so a placeholder can point at a
				// different pin or location each time.
				AbstractLocation resolved = resolveReference(reference.get(context), point);
				if (resolved == null || !sameWorld(resolved, point)) return null;
				return resolved;
			}
			
			if (world != null) {
				String name = world.get(context);
				if (name == null || name.isBlank()) return null;
				if (!point.getWorld().getName().equalsIgnoreCase(name)) return null;
			}
			
			// Coordinates are placed in the tested point's world, because the world name, if any,
			// was already checked to match it.
			return new AbstractLocation(point.getWorld(), x.get(context), y.get(context), z.get(context));
		}

		private static AbstractLocation resolveReference(String value, AbstractLocation point) {
			if (value == null || value.isEmpty()) return null;
			
			// Pin lookup comes first, and only the pin's first location is used; a pin with no
			// locations falls through to string parsing.
			Optional<Pin> maybePin = MythicProvider.get().getPinManager().getPin(value);
			if (maybePin.isPresent()) {
				List<AbstractLocation> locs = maybePin.get().getLocations();
				if (!locs.isEmpty()) return locs.get(0);
			}
			
			// With four parts the string is deserialized with its own world, and the result is
			// dropped if that world is not found. With three parts the tested point's world is
			// used. Any parse exception yields null.
			String[] parts = value.split(",");
			try {
				if (parts.length == 4) {
					AbstractLocation parsed = AbstractLocation.deserializeFromVariableLocation(value);
					return parsed.getWorld() == null ? null : parsed;
				}
				if (parts.length == 3) {
					double x = Double.parseDouble(parts[0].trim());
					double y = Double.parseDouble(parts[1].trim());
					double z = Double.parseDouble(parts[2].trim());
					return new AbstractLocation(point.getWorld(), x, y, z);
				}
			} catch (Exception ignored) {
			}
			return null;
		}
	}

	private record StaticBounds(
		double minX,
		double maxX,
		double minY,
		double maxY,
		double minZ,
		double maxZ,
		String world
	) {
		boolean contains(AbstractLocation location) {
			// A null world means the precomputed box applies in every world.
			if (world != null && !location.getWorld().getName().equalsIgnoreCase(world)) return false;
			double x = location.getX();
			double y = location.getY();
			double z = location.getZ();
			return x >= minX && x <= maxX
				&& y >= minY && y <= maxY
				&& z >= minZ && z <= maxZ;
		}
	}
}
