/*
 * Holds a position with a world and a facing that skill code changes in place. add, subtract,
 * multiply and zero change this object and return it, while toBlockLocation, toCenterLocation,
 * center, getRelative and getMidpoint build new locations. Worlds, blocks and biomes come from the
 * registered plugin's bootstrap through MythicProvider. That means the String-world constructors
 * with a non-null name, getBlock and getBiome all need the plugin registered first. Variable text
 * round-trips through serializeToVariableLocation and deserializeFromVariableLocation. equals and
 * hashCode read every field, so a location changed while it is a map key is no longer found under
 * its new value.
 */
package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.serialize.Locus;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.bukkit.utils.serialize.Position;

import java.util.Objects;

import org.bukkit.util.BoundingBox;

/**
 * A mutable position in a world: world, x, y, z, yaw and pitch. The arithmetic methods change
 * this location and return it, so use clone() first to keep the original.
 */
public class AbstractLocation implements Cloneable {

    /**
     * Null for a location that only holds coordinates; the methods here that need a world test for
     * null.
     */
    private AbstractWorld world;
    private double x;
    private double y;
    private double z;
    /**
     * Yaw and pitch are in degrees, since getDirection passes them to Math.toRadians; the
     * arithmetic methods leave them unchanged.
     */
    private float yaw;
    private float pitch;

    public AbstractLocation() {
        // The cast picks the world-object constructor, because a bare null would match the String
        // constructor as well.
        this((AbstractWorld) null, 0, 0, 0, 0, 0);
    }

    /**
     * A location in no world, for a position that only matters as coordinates.
     */
    public AbstractLocation(double x, double y, double z) {
        this((AbstractWorld) null, x, y, z, 0, 0);
    }

    public AbstractLocation(AbstractWorld world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public AbstractLocation(AbstractWorld world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The world is looked up by name through the platform; a name that no loaded world has gives
     * a location with a world that is not loaded.
     */
    public AbstractLocation(String world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public AbstractLocation(String world, double x, double y, double z, float yaw, float pitch) {
        // A null name skips the lookup, so no registered plugin is needed; a non-null name calls
        // MythicProvider.get(), which throws IllegalStateException before registration.
        this(world == null ? null : MythicProvider.get().getBootstrap().getWorld(world), x, y, z, yaw, pitch);
    }

    /**
     * Reads "world,x,y,z" or "world,x,y,z,yaw,pitch", the form written by variables.
     */
    public static AbstractLocation deserializeFromVariableLocation(String string) {
        if (string == null) {
            return null;
        }
        // Example: " world,1.5,64,-2 " is trimmed and split into four parts, giving x 1.5, y 64, z
        // -2, and yaw and pitch 0.
        String[] split = string.trim().split(",");
        // Fewer than four parts can't hold a world and three coordinates, so the method returns
        // null instead of throwing.
        if (split.length < 4) {
            return null;
        }
        // If any part fails to parse, the whole result is null; parts after the sixth are ignored.
        try {
            String world = split[0].trim();
            double x = Double.parseDouble(split[1].trim());
            double y = Double.parseDouble(split[2].trim());
            double z = Double.parseDouble(split[3].trim());
            float yaw = split.length > 4 ? Float.parseFloat(split[4].trim()) : 0;
            float pitch = split.length > 5 ? Float.parseFloat(split[5].trim()) : 0;
            return new AbstractLocation(world, x, y, z, yaw, pitch);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public String serializeToVariableLocation() {
        // Writes all six parts, so deserializeFromVariableLocation reads back yaw and pitch as
        // well as the coordinates.
        return (world == null ? "" : world.getName()) + "," + x + "," + y + "," + z + "," + yaw + "," + pitch;
    }

    public AbstractWorld getWorld() { return world; }
    public void setWorld(AbstractWorld world) { this.world = world; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }

    /**
     * Returns this for chaining, unlike setX, setY and setZ, which return nothing.
     */
    public AbstractLocation setYaw(float yaw) {
        this.yaw = yaw;
        return this;
    }

    public AbstractLocation setPitch(float pitch) {
        this.pitch = pitch;
        return this;
    }

    /**
     * Flooring before the cast puts negative coordinates in the right block: x -0.5 gives block
     * -1, where a plain cast would give 0.
     */
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    /**
     * Shifting right by 4 divides by 16 and rounds down, so block -1 is in chunk -1 and block 17
     * is in chunk 1.
     */
    public int getChunkX() { return getBlockX() >> 4; }
    public int getChunkZ() { return getBlockZ() >> 4; }

    /**
     * Looks the block up through the bootstrap on each call, so it needs a registered plugin.
     */
    public AbstractBlock getBlock() {
        return MythicProvider.get().getBootstrap().getBlock(this);
    }

    public AbstractBiome getBiome() {
        return MythicProvider.get().getBootstrap().getBiome(this);
    }

    /**
     * The unit vector this location faces, from its yaw and pitch.
     */
    public AbstractVector getDirection() {
        // Example: yaw 90 and pitch 0 give y 0, xz 1, x -sin(90°) = -1 and z cos(90°) ≈ 0, so yaw
        // 90 faces toward negative x.
        AbstractVector vector = new AbstractVector();
        double rotX = this.getYaw();
        double rotY = this.getPitch();
        vector.setY(-Math.sin(Math.toRadians(rotY)));
        double xz = Math.cos(Math.toRadians(rotY));
        vector.setX(-xz * Math.sin(Math.toRadians(rotX)));
        vector.setZ(xz * Math.cos(Math.toRadians(rotX)));
        return vector;
    }

    /**
     * Turns this location to face along the vector.
     */
    public AbstractLocation setDirection(AbstractVector vector) {
        final double _2PI = 2 * Math.PI;
        final double x = vector.getX();
        final double z = vector.getZ();
        // A vector that points straight up or down has no horizontal part, so yaw stays as it is
        // and only pitch is set: up gives -90, and down or a zero vector gives 90.
        if (x == 0 && z == 0) {
            pitch = vector.getY() > 0 ? -90 : 90;
            return this;
        }
        // atan2(-x, z) reverses getDirection's mapping, and adding 2π before the remainder keeps
        // yaw between 0 and 360. Example: (-1, 0, 0) gives theta π/2, so yaw is 90.
        double theta = Math.atan2(-x, z);
        yaw = (float) Math.toDegrees((theta + _2PI) % _2PI);
        double x2 = x * x;
        double z2 = z * z;
        double xz = Math.sqrt(x2 + z2);
        // Pitch is negated because a positive Y points up, which is a negative pitch.
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / xz));
        return this;
    }

    public AbstractLocation add(AbstractLocation vec) {
        // Throws for a null argument or for two different non-null worlds; if either world is
        // null, the coordinates are added anyway.
        if (vec == null || (vec.getWorld() != null && world != null && !vec.getWorld().equals(world))) {
            throw new IllegalArgumentException("Cannot add Locations of differing worlds");
        }
        x += vec.x;
        y += vec.y;
        z += vec.z;
        return this;
    }

    public AbstractLocation add(AbstractVector vec) {
        this.x += vec.getX();
        this.y += vec.getY();
        this.z += vec.getZ();
        return this;
    }

    public AbstractLocation add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public AbstractLocation subtract(AbstractLocation vec) {
        if (vec == null || (vec.getWorld() != null && world != null && !vec.getWorld().equals(world))) {
            throw new IllegalArgumentException("Cannot subtract Locations of differing worlds");
        }
        x -= vec.x;
        y -= vec.y;
        z -= vec.z;
        return this;
    }

    public AbstractLocation subtract(AbstractVector vec) {
        this.x -= vec.getX();
        this.y -= vec.getY();
        this.z -= vec.getZ();
        return this;
    }

    public AbstractLocation subtract(double x, double y, double z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    /**
     * Scales only the coordinates; the world, yaw and pitch stay the same.
     */
    public AbstractLocation multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public AbstractLocation zero() {
        x = 0;
        y = 0;
        z = 0;
        return this;
    }

    /**
     * The length as if this location were a vector from the origin, ignoring the world.
     */
    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double distance(AbstractLocation o) {
        return Math.sqrt(distanceSquared(o));
    }

    /**
     * Ignores the worlds; isWithin is the check that also requires the worlds to match.
     */
    public double distanceSquared(AbstractLocation o) {
        if (o == null) {
            throw new IllegalArgumentException("Cannot measure distance to a null location");
        }
        final double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Squared distance from this point to the entity's bounding box; 0 inside the box.
     */
    public double distanceSquared(AbstractEntity entity) {
        // Each axis counts only the gap outside the box, and that gap is zero when the point lies
        // between min and max. Example: a box from x 0 to 1 and a point at x 3 give dx = max(0,
        // max(-3, 2)) = 2. The entity's world is not compared.
        BoundingBox box = entity.getBukkitEntity().getBoundingBox();
        double dx = Math.max(0, Math.max(box.getMinX() - x, x - box.getMaxX()));
        double dy = Math.max(0, Math.max(box.getMinY() - y, y - box.getMaxY()));
        double dz = Math.max(0, Math.max(box.getMinZ() - z, z - box.getMaxZ()));
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(AbstractEntity entity) {
        return Math.sqrt(distanceSquared(entity));
    }

    /**
     * Squared distance on the horizontal plane only.
     */
    public double distanceSquared2D(AbstractLocation o) {
        // Y is ignored, so two points stacked vertically are at a 2D distance of 0.
        final double dx = x - o.x, dz = z - o.z;
        return dx * dx + dz * dz;
    }

    /**
     * Another name for distanceSquared2D.
     */
    public double distance2DSquared(AbstractLocation o) {
        return distanceSquared2D(o);
    }

    public double distance2D(AbstractLocation o) {
        return Math.sqrt(distanceSquared2D(o));
    }

    public boolean isWithin(AbstractLocation o, double radius) {
        // A null location or differing worlds give false, and that includes one world null with
        // the other set. Comparing squared values avoids a square root.
        return o != null && Objects.equals(world, o.world) && distanceSquared(o) <= radius * radius;
    }

    public boolean isLoaded() {
        // True only when there is a world, that world is loaded, and the chunk holding this point
        // is loaded; isChunkLoaded gives the same answer.
        return world != null && world.isLoaded() && world.isChunkLoaded(getChunkX(), getChunkZ());
    }

    public boolean isChunkLoaded() {
        return isLoaded();
    }

    public AbstractVector toVector() {
        return new AbstractVector(x, y, z);
    }

    public AbstractLocation toBlockLocation() {
        // Floors each coordinate into a new location, so (1.7, 64.2, -0.3) becomes (1, 64, -1);
        // this location is unchanged.
        return new AbstractLocation(world, getBlockX(), getBlockY(), getBlockZ(), yaw, pitch);
    }

    public AbstractLocation toCenterLocation() {
        // Example: (1.7, 64.2, -0.3) gives (1.5, 64.5, -0.5).
        return new AbstractLocation(world, getBlockX() + 0.5, getBlockY() + 0.5, getBlockZ() + 0.5, yaw, pitch);
    }

    /**
     * A new location in the middle of the block horizontally, at the same height.
     */
    public AbstractLocation center() {
        return new AbstractLocation(world, getBlockX() + 0.5, y, getBlockZ() + 0.5, yaw, pitch);
    }

    /**
     * A new location one block away in the direction.
     */
    public AbstractLocation getRelative(AbstractDirection direction) {
        return getRelative(direction, 1);
    }

    public AbstractLocation getRelative(AbstractDirection direction, int distance) {
        // Offsets by the face's unit step times distance without flooring, so each coordinate
        // keeps its fractional part; a negative distance moves the opposite way.
        return new AbstractLocation(world, x + direction.getModX() * distance, y + direction.getModY() * distance,
                z + direction.getModZ() * distance, yaw, pitch);
    }

    /**
     * The coordinates without world and facing.
     */
    public Locus toLocus() {
        return Locus.of(x, y, z);
    }

    public Position toPosition() {
        // Keeps the world's name but drops yaw and pitch; a null world gives a null name.
        return Position.of(x, y, z, world == null ? null : world.getName());
    }

    /**
     * "world,x,y,z" with the coordinates rounded to two decimals, for messages.
     */
    public String serializeShortForm() {
        // round2 keeps two decimals, so 1.23456 becomes 1.23; with no world, both the world part
        // and its comma are left out.
        return (world == null ? "" : world.getName() + ",") + round2(x) + "," + round2(y) + "," + round2(z);
    }

    private static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    public Point toPoint() {
        return Point.of(BukkitAdapter.adapt(this));
    }

    public AbstractLocation getMidpoint(AbstractLocation other) {
        // Keeps this location's world, yaw and pitch, and does not check the other location's
        // world.
        return new AbstractLocation(world, (x + other.x) / 2, (y + other.y) / 2, (z + other.z) / 2, yaw, pitch);
    }

    public boolean isFinite() {
        // A NaN or infinite value in any part, yaw and pitch included, makes this false.
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z) && Float.isFinite(yaw) && Float.isFinite(pitch);
    }

    public void checkFinite() throws IllegalArgumentException {
        if (!isFinite()) {
            throw new IllegalArgumentException("Location is not finite: " + this);
        }
    }

    /**
     * Same world and block coordinates.
     */
    public boolean isSameBlock(AbstractLocation other) {
        // Compares floored coordinates, so x 1.2 and 1.9 share a block but 0.5 and -0.5 do not.
        return other != null && Objects.equals(world, other.world) && getBlockX() == other.getBlockX()
                && getBlockY() == other.getBlockY() && getBlockZ() == other.getBlockZ();
    }

    @Override
    public boolean equals(Object obj) {
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // AbstractLocation.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AbstractLocation other = (AbstractLocation) obj;
        if (!Objects.equals(this.world, other.world)) {
            return false;
        }
        // Comparing bits treats NaN as equal to NaN and 0.0 as different from -0.0, the same way
        // hashCode sees the values.
        return Double.doubleToLongBits(this.x) == Double.doubleToLongBits(other.x)
                && Double.doubleToLongBits(this.y) == Double.doubleToLongBits(other.y)
                && Double.doubleToLongBits(this.z) == Double.doubleToLongBits(other.z)
                && Float.floatToIntBits(this.pitch) == Float.floatToIntBits(other.pitch)
                && Float.floatToIntBits(this.yaw) == Float.floatToIntBits(other.yaw);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + (this.world != null ? this.world.hashCode() : 0);
        hash = 19 * hash + (int) (Double.doubleToLongBits(this.x) ^ (Double.doubleToLongBits(this.x) >>> 32));
        hash = 19 * hash + (int) (Double.doubleToLongBits(this.y) ^ (Double.doubleToLongBits(this.y) >>> 32));
        hash = 19 * hash + (int) (Double.doubleToLongBits(this.z) ^ (Double.doubleToLongBits(this.z) >>> 32));
        hash = 19 * hash + Float.floatToIntBits(this.pitch);
        hash = 19 * hash + Float.floatToIntBits(this.yaw);
        return hash;
    }

    @Override
    public String toString() {
        return "AbstractLocation{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }

    @Override
    public AbstractLocation clone() {
        try {
            // Copies field by field: afterward the coordinates are independent, but both locations
            // share the same world object.
            return (AbstractLocation) super.clone();
        } catch (CloneNotSupportedException e) {
            // This can't happen because the class implements Cloneable, so it is rethrown as an
            // Error rather than declared.
            throw new Error(e);
        }
    }
}
