/*
 * Parses a bounds definition from a config line into a cuboid, sphere or cylinder and answers
 * whether a location lies inside it. The constructor reads the shape and then either two corners
 * or a center, radius and height. When every piece is fixed at load time, it builds a precomputed
 * StaticShape. Otherwise the Corner records and placeholders are resolved against a
 * PlaceholderContext on every check. Both contains overloads reject a point with no world, take
 * the precomputed path when it exists, and otherwise fall through to the per-shape geometry
 * helpers.
 */
package io.lumine.mythic.core.skills.bounds;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.pins.Pin;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.parsers.RandomDouble;

import java.util.List;
import java.util.Optional;

public class BoundsSpec {

    /**
     * Set for every shape; it decides which group of the fields below the constructor fills and
     * which branch contains takes.
     */
    private final Shape shape;
    /**
     * corner1 and corner2 are non-null only for CUBOID, while center and radius are non-null only
     * for SPHERE and CYLINDER.
     */
    private final Corner corner1;
    private final Corner corner2;
    private final Corner center;
    private final PlaceholderDouble radius;
    /**
     * Null whenever no height/h key was given, which is allowed only for SPHERE.
     */
    private final PlaceholderDouble height;
    /**
     * Populated when every component of this spec is static at config load.
     * Non-null short-circuits containment checks to a precomputed primitive
     * check. When {@code null}, the spec resolves its placeholders, targeters
     * and pins on each check.
     */
    private final StaticShape staticShape;

    public BoundsSpec(MythicLineConfig mlc) {
        // A missing shape key defaults to cuboid, and an unknown value throws from Shape.parse at
        // load time.
        this.shape = Shape.parse(mlc.getString(new String[]{"shape"}, "cuboid"));
        if (this.shape == Shape.CUBOID) {
            this.corner1 = parseCorner(mlc, new String[]{"corner1", "c1"}, "1");
            this.corner2 = parseCorner(mlc, new String[]{"corner2", "c2"}, "2");
            this.center = null;
            this.radius = null;
            this.height = null;
            // Null unless both corners are literal, non-random coordinates; mismatched static
            // worlds throw here rather than at check time.
            this.staticShape = tryPrecomputeCuboid(this.corner1, this.corner2);
        } else {
            String centerValue = mlc.getString(new String[]{"location", "loc", "l", "center", "centre", "origin"}, null);
            if (centerValue == null) {
                throw new IllegalArgumentException(this.shape.configName + " bounds require location/loc (location targeter, pin name, world,x,y,z, or x,y,z)");
            }
            String radiusValue = mlc.getString(new String[]{"radius", "r"}, null);
            if (radiusValue == null) {
                throw new IllegalArgumentException(this.shape.configName + " bounds require radius/r");
            }
            String heightValue = mlc.getString(new String[]{"height", "h"}, null);
            if (this.shape == Shape.CYLINDER && heightValue == null) {
                throw new IllegalArgumentException("cylinder bounds require height/h");
            }

            this.corner1 = null;
            this.corner2 = null;
            // Unlike cuboid corners, the center gets no x/y/z per-axis overrides because it goes
            // straight through Corner.parse.
            this.center = Corner.parse(centerValue);
            this.radius = PlaceholderDouble.of(radiusValue);
            this.height = heightValue == null ? null : PlaceholderDouble.of(heightValue);
            this.staticShape = tryPrecomputeRadial(this.shape, this.center, this.radius, this.height);
        }
    }

    /**
     * True when every component of this spec is load-time static, so
     * containment checks need no {@link PlaceholderContext}.
     */
    public boolean isStatic() {
        return this.staticShape != null;
    }

    /**
     * Containment check without a caller-supplied context.
     * Short-circuits when the whole spec is static; otherwise builds a
     * {@link PlaceholderContext} holding only {@code point} as its location.
     */
    public boolean contains(AbstractLocation point) {
        if (point == null || point.getWorld() == null) return false;
        if (this.staticShape != null) return this.staticShape.contains(point);
        // A targeter corner resolves its location from the context's skill metadata, so callers
        // that need targeters should use the two-argument overload with a full context.
        return this.contains(point, PlaceholderContext.builder().location(point).build());
    }

    /**
     * Full-context containment check, resolving placeholders, targeters and
     * pin names against {@code context}.
     */
    public boolean contains(AbstractLocation point, PlaceholderContext context) {
        if (point == null || point.getWorld() == null) return false;
        if (this.staticShape != null) return this.staticShape.contains(point);

        if (this.shape == Shape.CUBOID) {
            AbstractLocation c1 = this.corner1.resolve(context, point);
            AbstractLocation c2 = this.corner2.resolve(context, point);
            // A corner that cannot be resolved makes the whole check false, for example a missing
            // targeter result or a corner in another world.
            if (c1 == null || c2 == null) return false;
            return aabbContains(c1, c2, point);
        }
        AbstractLocation centerLoc = this.center.resolve(context, point);
        if (centerLoc == null) return false;
        double r = this.radius.get(context);
        // A negative dynamic radius is reported as "not inside" rather than thrown, whereas a
        // negative static radius throws at load.
        if (r < 0) return false;
        if (this.shape == Shape.SPHERE) {
            return sphereContains(centerLoc, r, point);
        }
        // height is non-null here because the constructor requires height/h for CYLINDER, and
        // SPHERE returned just above.
        double h = this.height.get(context);
        // Written as !(h >= 0) so that NaN is also rejected: with h = NaN the comparison is false
        // and the method returns false.
        if (!(h >= 0)) return false;
        return cylinderContains(centerLoc, r, h, point);
    }

    private static Corner parseCorner(MythicLineConfig mlc, String[] keys, String indexSuffix) {
        String value = mlc.getString(keys, null);
        if (value == null) {
            // The message names only the first two keys, corner1/c1 or corner2/c2.
            throw new IllegalArgumentException("Cuboid bounds require " + keys[0] + "/" + keys[1] + " (pin name, world,x,y,z, or x,y,z)");
        }
        return Corner.parse(value)
                .withOverrides(
                        optionalDouble(mlc, "x" + indexSuffix),
                        optionalDouble(mlc, "y" + indexSuffix),
                        optionalDouble(mlc, "z" + indexSuffix));
    }

    private static PlaceholderDouble optionalDouble(MythicLineConfig mlc, String key) {
        String value = mlc.getString(new String[]{key}, null);
        return value == null ? null : PlaceholderDouble.of(value);
    }

    /**
     * For example, c1 "arena,10,5,-3" and c2 "0,70,8" give x 0..10, y 5..70 and z -3..8 in world
     * "arena". When only one corner names a world, that world applies, and when neither does, any
     * world matches.
     */
    private static StaticShape tryPrecomputeCuboid(Corner c1, Corner c2) {
        if (!c1.isStatic() || !c2.isStatic()) return null;

        String w1 = c1.staticWorldName();
        String w2 = c2.staticWorldName();
        if (w1 != null && w2 != null && !w1.equalsIgnoreCase(w2)) {
            throw new IllegalArgumentException("Bounds corner worlds must match");
        }

        // The x, y and z getters are non-null here because Corner.isStatic requires all three to
        // pass isStaticValue, which rejects null.
        double ax = c1.x().get();
        double ay = c1.y().get();
        double az = c1.z().get();
        double bx = c2.x().get();
        double by = c2.y().get();
        double bz = c2.z().get();

        return new StaticCuboid(
                Math.min(ax, bx), Math.max(ax, bx),
                Math.min(ay, by), Math.max(ay, by),
                Math.min(az, bz), Math.max(az, bz),
                w1 != null ? w1 : w2
        );
    }

    private static StaticShape tryPrecomputeRadial(Shape shape, Corner c, PlaceholderDouble radius, PlaceholderDouble height) {
        if (!c.isStatic() || !isStaticValue(radius) || (height != null && !isStaticValue(height))) return null;

        double r = radius.get();
        // A sphere without height uses 0.0 only so the shared negativity check below passes.
        double h = height == null ? 0.0D : height.get();
        // A static negative radius or height fails config loading instead of silently never
        // matching.
        if (r < 0 || h < 0) {
            throw new IllegalArgumentException(shape.configName + " bounds radius and height must not be negative");
        }
        return shape == Shape.SPHERE
                ? new StaticSphere(c.x().get(), c.y().get(), c.z().get(), r, c.staticWorldName())
                : new StaticCylinder(c.x().get(), c.y().get(), c.z().get(), r, h, c.staticWorldName());
    }

    private static boolean isStaticValue(PlaceholderDouble value) {
        // RandomDouble is excluded even if it reports itself static, so such values stay on the
        // per-check path and are read on every call.
        return value != null && value.isStatic() && !(value instanceof RandomDouble);
    }

    private static boolean sameWorld(AbstractLocation c, AbstractLocation point) {
        // A resolved base with no world counts as matching any world; world names are compared
        // case-insensitively.
        return c.getWorld() == null || c.getWorld().getName().equalsIgnoreCase(point.getWorld().getName());
    }

    /**
     * Min and max are taken so the corners may be given in any order, and every face is inclusive:
     * a point exactly on maxX counts as inside.
     */
    private static boolean aabbContains(AbstractLocation c1, AbstractLocation c2, AbstractLocation point) {
        double minX = Math.min(c1.getX(), c2.getX());
        double maxX = Math.max(c1.getX(), c2.getX());
        double minY = Math.min(c1.getY(), c2.getY());
        double maxY = Math.max(c1.getY(), c2.getY());
        double minZ = Math.min(c1.getZ(), c2.getZ());
        double maxZ = Math.max(c1.getZ(), c2.getZ());

        double x = point.getX();
        double y = point.getY();
        double z = point.getZ();
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    private static boolean sphereContains(AbstractLocation center, double radius, AbstractLocation point) {
        double dx = point.getX() - center.getX();
        double dy = point.getY() - center.getY();
        double dz = point.getZ() - center.getZ();
        // Comparing squared distances avoids a square root. With center 0,0,0 and r = 2, the point
        // 1,1,1 gives 3 <= 4, so it is inside; the surface itself is inclusive.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    private static boolean cylinderContains(AbstractLocation center, double radius, double height, AbstractLocation point) {
        double y = point.getY();
        // The cylinder rises from the center's Y rather than being centered on it. With center Y
        // 64 and height 10, the accepted Y range is 64..74 inclusive.
        if (y < center.getY() || y > center.getY() + height) return false;
        double dx = point.getX() - center.getX();
        double dz = point.getZ() - center.getZ();
        // Only horizontal distance matters once Y is within range, so the radius test ignores the
        // vertical offset.
        return dx * dx + dz * dz <= radius * radius;
    }

    private enum Shape {
        CUBOID("cuboid"),
        SPHERE("sphere"),
        CYLINDER("cylinder");

        private final String configName;

        Shape(String configName) {
            this.configName = configName;
        }

        /**
         * Matching is case-insensitive against configName, so "Sphere" and "SPHERE" both parse.
         */
        static Shape parse(String value) {
            for (Shape shape : values()) {
                if (shape.configName.equalsIgnoreCase(value)) return shape;
            }
            throw new IllegalArgumentException("Unknown bounds shape '" + value + "'; expected cuboid, sphere, or cylinder");
        }
    }

    /**
     * A location given as a targeter, a pin name / location reference, or
     * literal coordinates, with optional per-axis overrides.
     */
    private record Corner(SkillTargeter targeter, PlaceholderString reference, PlaceholderString world, PlaceholderDouble x, PlaceholderDouble y, PlaceholderDouble z) {

        /**
         * Checks run in order: an "@" prefix always means a targeter, even if the text contains
         * commas; no comma means a reference; three parts mean x,y,z; four parts mean world,x,y,z;
         * any other count throws.
         */
        static Corner parse(String value) {
            if (value.startsWith("@")) {
                return new Corner(MythicProvider.get().getSkillManager().getTargeter(value), null, null, null, null, null);
            }
            if (!value.contains(",")) {
                return new Corner(null, PlaceholderString.of(value), null, null, null, null);
            }

            String[] parts = value.split(",");
            if (parts.length == 3) {
                return new Corner(null, null, null,
                        PlaceholderDouble.of(parts[0].trim()),
                        PlaceholderDouble.of(parts[1].trim()),
                        PlaceholderDouble.of(parts[2].trim()));
            }
            if (parts.length == 4) {
                return new Corner(null, null, PlaceholderString.of(parts[0].trim()),
                        PlaceholderDouble.of(parts[1].trim()),
                        PlaceholderDouble.of(parts[2].trim()),
                        PlaceholderDouble.of(parts[3].trim()));
            }
            throw new IllegalArgumentException("Bounds corner must be a pin name, world,x,y,z, or x,y,z");
        }

        /**
         * Only the axes given a non-null override change; the others keep their parsed value,
         * which is null for targeter and reference corners.
         */
        Corner withOverrides(PlaceholderDouble xOverride, PlaceholderDouble yOverride, PlaceholderDouble zOverride) {
            return new Corner(this.targeter, this.reference, this.world,
                    xOverride == null ? this.x : xOverride,
                    yOverride == null ? this.y : yOverride,
                    zOverride == null ? this.z : zOverride);
        }

        /**
         * Only literal-coordinate corners can be static, because targeters and references depend
         * on runtime state.
         */
        boolean isStatic() {
            return this.targeter == null && this.reference == null
                    && isStaticValue(this.x) && isStaticValue(this.y) && isStaticValue(this.z)
                    && (this.world == null || this.world.isStatic());
        }

        /**
         * A blank or null world string is treated as "no world", which later means any world is
         * accepted.
         */
        String staticWorldName() {
            if (this.world == null) return null;
            String name = this.world.get();
            return name == null || name.isBlank() ? null : name;
        }

        /**
         * Returns null whenever the corner cannot be placed, which makes the caller's containment
         * check false. Targeter and reference bases must share the point's world, and the
         * overrides are resolved against the same context.
         */
        AbstractLocation resolve(PlaceholderContext context, AbstractLocation point) {
            if (this.targeter != null) {
                // With no skill metadata in the context, the map step is skipped and base stays
                // null.
                AbstractLocation base = context.getSkillMetadata()
                        .map(meta -> MythicProvider.get().getSkillManager().getLocationTarget(this.targeter, meta))
                        .orElse(null);
                if (base == null || !sameWorld(base, point)) return null;
                return new AbstractLocation(base.getWorld(),
                        this.x == null ? base.getX() : this.x.get(context),
                        this.y == null ? base.getY() : this.y.get(context),
                        this.z == null ? base.getZ() : this.z.get(context));
            }
            if (this.reference != null) {
                AbstractLocation base = resolveReference(this.reference.get(context), point);
                if (base == null || !sameWorld(base, point)) return null;
                return new AbstractLocation(base.getWorld(),
                        this.x == null ? base.getX() : this.x.get(context),
                        this.y == null ? base.getY() : this.y.get(context),
                        this.z == null ? base.getZ() : this.z.get(context));
            }
            if (this.world != null) {
                String requiredWorld = this.world.get(context);
                // The literal form carries a world only when one was written; a blank resolved
                // name rejects the point rather than matching all worlds.
                if (requiredWorld == null || requiredWorld.isBlank() || !point.getWorld().getName().equalsIgnoreCase(requiredWorld)) {
                    return null;
                }
            }
            // x, y and z are non-null on this path because parse fills all three for the literal
            // forms, and the targeter and reference cases returned above. Coordinates without a
            // world take the point's world, so they match in whatever world is being tested.
            return new AbstractLocation(point.getWorld(),
                    this.x.get(context),
                    this.y.get(context),
                    this.z.get(context));
        }

        /**
         * The name is first looked up as a pin, then parsed as a four-part serialized location
         * that must name a world, and then as x,y,z in the point's world. Parse failures and other
         * part counts return null.
         */
        private static AbstractLocation resolveReference(String value, AbstractLocation point) {
            if (value == null || value.isEmpty()) return null;

            Optional<Pin> pin = MythicProvider.get().getPinManager().getPin(value);
            if (pin.isPresent()) {
                List<AbstractLocation> locations = pin.get().getLocations();
                // Only the pin's first location is used, and a pin with no locations falls through
                // to coordinate parsing of the same string.
                if (!locations.isEmpty()) return locations.get(0);
            }

            String[] parts = value.split(",");
            try {
                if (parts.length == 4) {
                    AbstractLocation location = AbstractLocation.deserializeFromVariableLocation(value);
                    return location.getWorld() == null ? null : location;
                }
                if (parts.length == 3) {
                    double x = Double.parseDouble(parts[0].trim());
                    double y = Double.parseDouble(parts[1].trim());
                    double z = Double.parseDouble(parts[2].trim());
                    return new AbstractLocation(point.getWorld(), x, y, z);
                }
            } catch (Exception ignored) {
                return null;
            }
            return null;
        }
    }

    /**
     * Implementations hold values already resolved and ordered at load, so contains does only
     * comparisons and arithmetic.
     */
    private interface StaticShape {
        boolean contains(AbstractLocation point);
    }

    /**
     * The min and max fields arrive already sorted from tryPrecomputeCuboid, so contains skips the
     * Math.min and Math.max work.
     */
    private record StaticCuboid(double minX, double maxX, double minY, double maxY, double minZ, double maxZ, String world)
            implements StaticShape {
        @Override
        public boolean contains(AbstractLocation point) {
            // A null world means the box applies in every world; otherwise names match
            // case-insensitively.
            if (this.world != null && !point.getWorld().getName().equalsIgnoreCase(this.world)) return false;
            double x = point.getX();
            double y = point.getY();
            double z = point.getZ();
            return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
        }
    }

    private record StaticSphere(double x, double y, double z, double radius, String world) implements StaticShape {
        @Override
        public boolean contains(AbstractLocation point) {
            // Same world rule as StaticCuboid, followed by the inclusive squared-distance test
            // used by sphereContains.
            if (this.world != null && !point.getWorld().getName().equalsIgnoreCase(this.world)) return false;
            double dx = point.getX() - this.x;
            double dy = point.getY() - this.y;
            double dz = point.getZ() - this.z;
            return dx * dx + dy * dy + dz * dz <= this.radius * this.radius;
        }
    }

    private record StaticCylinder(double x, double y, double z, double radius, double height, String world) implements StaticShape {
        @Override
        public boolean contains(AbstractLocation point) {
            if (this.world != null && !point.getWorld().getName().equalsIgnoreCase(this.world)) return false;
            // Like cylinderContains, the vertical span runs from y up to y + height, both ends
            // inclusive.
            if (point.getY() < this.y || point.getY() > this.y + this.height) return false;
            double dx = point.getX() - this.x;
            double dz = point.getZ() - this.z;
            return dx * dx + dz * dz <= this.radius * this.radius;
        }
    }
}
