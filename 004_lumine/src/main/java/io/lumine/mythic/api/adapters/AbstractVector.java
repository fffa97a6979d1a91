/*
 * Holds a 3D vector that effect and skill math changes in place. add, multiply, the rotations and
 * most other operations overwrite x, y and z and return this, while getMidpoint, getCrossProduct,
 * toBlockVector, the random methods and toLocation make new objects. The rotateAround methods take
 * radians, while the rotate overloads, getYaw and getPitch work in degrees. getYaw and getPitch
 * follow the same yaw and pitch rules as AbstractLocation.setDirection. equals compares each axis
 * within EPSILON.
 */
package io.lumine.mythic.api.adapters;

import java.util.Random;

/**
 * A mutable 3D vector of doubles. The arithmetic methods change this vector and return it, so
 * calls can be chained; use clone() first to keep the original.
 */
public class AbstractVector implements Cloneable {

    /**
     * The tolerance used by isNormalized, by equals, and by the near-zero axis test in
     * rotate(AbstractVector).
     */
    private static final double EPSILON = 0.000001;
    /**
     * One generator shared by both random methods.
     */
    private static final Random RANDOM = new Random();

    protected double x;
    protected double y;
    protected double z;

    public AbstractVector() {
        this(0, 0, 0);
    }

    public AbstractVector(int x, int y, int z) {
        this((double) x, (double) y, (double) z);
    }

    public AbstractVector(float x, float y, float z) {
        this((double) x, (double) y, (double) z);
    }

    /**
     * Reads "x,y,z", or one number for all three axes; parts that are not numbers are 0.
     */
    public AbstractVector(String string) {
        // A null string gives an empty array, which leaves a zero vector.
        String[] split = string == null ? new String[0] : string.trim().split(",");
        // A single part fills all three axes: "2" gives (2, 2, 2), and "a" gives 0 on each. Two
        // parts leave z at 0, and parts after the third are ignored.
        if (split.length == 1) {
            double all = parse(split[0]);
            this.x = all;
            this.y = all;
            this.z = all;
        } else {
            this.x = split.length > 0 ? parse(split[0]) : 0;
            this.y = split.length > 1 ? parse(split[1]) : 0;
            this.z = split.length > 2 ? parse(split[2]) : 0;
        }
    }

    private static double parse(String s) {
        try {
            // Trims each part, so "1, 2, 3" reads as (1, 2, 3).
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public AbstractVector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public AbstractVector setX(double x) { this.x = x; return this; }
    public AbstractVector setY(double y) { this.y = y; return this; }
    public AbstractVector setZ(double z) { this.z = z; return this; }

    /**
     * The int and float overloads let callers pass those types without casting; every overload
     * stores a double.
     */
    public AbstractVector setX(int x) { this.x = x; return this; }
    public AbstractVector setY(int y) { this.y = y; return this; }
    public AbstractVector setZ(int z) { this.z = z; return this; }

    public AbstractVector setX(float x) { this.x = x; return this; }
    public AbstractVector setY(float y) { this.y = y; return this; }
    public AbstractVector setZ(float z) { this.z = z; return this; }

    public AbstractVector add(AbstractVector vec) {
        this.x += vec.x;
        this.y += vec.y;
        this.z += vec.z;
        return this;
    }

    public AbstractVector add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public AbstractVector subtract(AbstractVector vec) {
        this.x -= vec.x;
        this.y -= vec.y;
        this.z -= vec.z;
        return this;
    }

    public AbstractVector subtract(double x, double y, double z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    /**
     * Multiplies axis by axis; this is neither a dot product nor a cross product.
     */
    public AbstractVector multiply(AbstractVector vec) {
        this.x *= vec.x;
        this.y *= vec.y;
        this.z *= vec.z;
        return this;
    }

    public AbstractVector multiply(double m) {
        this.x *= m;
        this.y *= m;
        this.z *= m;
        return this;
    }

    public AbstractVector multiply(float m) {
        return multiply((double) m);
    }

    public AbstractVector multiply(int m) {
        return multiply((double) m);
    }

    public AbstractVector multiply(double x, double y, double z) {
        this.x *= x;
        this.y *= y;
        this.z *= z;
        return this;
    }

    /**
     * Divides axis by axis; a zero axis in the divisor gives infinity or NaN rather than an
     * exception.
     */
    public AbstractVector divide(AbstractVector vec) {
        this.x /= vec.x;
        this.y /= vec.y;
        this.z /= vec.z;
        return this;
    }

    public AbstractVector divide(double d) {
        this.x /= d;
        this.y /= d;
        this.z /= d;
        return this;
    }

    /**
     * Overwrites this vector with vec's values and returns this.
     */
    public AbstractVector copy(AbstractVector vec) {
        this.x = vec.x;
        this.y = vec.y;
        this.z = vec.z;
        return this;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double distance(AbstractVector o) {
        return Math.sqrt(distanceSquared(o));
    }

    public double distanceSquared(AbstractVector o) {
        final double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The angle to the other vector in radians.
     */
    public float angle(AbstractVector other) {
        // The cosine is clamped to -1..1 before acos, because rounding can push it just outside
        // that range and acos would then return NaN. Example: (1,0,0) and (0,1,0) give a dot
        // product of 0, so the angle is π/2.
        double dot = dot(other) / (length() * other.length());
        return (float) Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
    }

    /**
     * Moves this vector to the midpoint; getMidpoint gives the same values as a new vector.
     */
    public AbstractVector midpoint(AbstractVector other) {
        this.x = (x + other.x) / 2;
        this.y = (y + other.y) / 2;
        this.z = (z + other.z) / 2;
        return this;
    }

    public AbstractVector getMidpoint(AbstractVector other) {
        return new AbstractVector((x + other.x) / 2, (y + other.y) / 2, (z + other.z) / 2);
    }

    public double dot(AbstractVector other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public AbstractVector crossProduct(AbstractVector o) {
        // All three results go into locals before any field is set, because each formula reads the
        // old x, y and z. Example: (1,0,0) × (0,1,0) gives (0,0,1).
        double newX = y * o.z - o.y * z;
        double newY = z * o.x - o.z * x;
        double newZ = x * o.y - o.x * y;
        this.x = newX;
        this.y = newY;
        this.z = newZ;
        return this;
    }

    public AbstractVector getCrossProduct(AbstractVector o) {
        return new AbstractVector(y * o.z - o.y * z, z * o.x - o.z * x, x * o.y - o.x * y);
    }

    /**
     * Scales this vector to length 1. A zero vector stays zero instead of becoming NaN.
     */
    public AbstractVector normalize() {
        double length = length();
        if (length == 0) {
            return this;
        }
        this.x /= length;
        this.y /= length;
        this.z /= length;
        return this;
    }

    public AbstractVector zero() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
        return this;
    }

    public boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    /**
     * Compares the squared length with 1 so no square root is needed; anything within EPSILON
     * counts as normalized.
     */
    public boolean isNormalized() {
        return Math.abs(lengthSquared() - 1) < EPSILON;
    }

    /**
     * The bounds are inclusive, and min must be at or below max on each axis or no point is
     * inside.
     */
    public boolean isInAABB(AbstractVector min, AbstractVector max) {
        return x >= min.x && x <= max.x && y >= min.y && y <= max.y && z >= min.z && z <= max.z;
    }

    public boolean isInSphere(AbstractVector origin, double radius) {
        return distanceSquared(origin) <= radius * radius;
    }

    /**
     * Rotates around the X axis by the angle in radians.
     */
    public AbstractVector rotateAroundX(double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Both new values come from the old y and z before either is set. Example: (0,1,0) turned
        // by π/2 gives (0,0,1).
        double nY = cos * y - sin * z;
        double nZ = sin * y + cos * z;
        return setY(nY).setZ(nZ);
    }

    /**
     * Rotates around the Y axis by the angle in radians.
     */
    public AbstractVector rotateAroundY(double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Example: (1,0,0) turned by π/2 gives (0,0,-1).
        double nX = cos * x + sin * z;
        double nZ = -sin * x + cos * z;
        return setX(nX).setZ(nZ);
    }

    /**
     * Rotates around the Z axis by the angle in radians.
     */
    public AbstractVector rotateAroundZ(double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double nX = cos * x - sin * y;
        // Example: (1,0,0) turned by π/2 gives (0,1,0).
        double nY = sin * x + cos * y;
        return setX(nX).setY(nY);
    }

    /**
     * Rotates around an arbitrary axis by the angle in radians (Rodrigues' rotation formula).
     */
    public AbstractVector rotateAroundAxis(AbstractVector axis, double angle) {
        // An axis that isn't unit length is normalized on a clone, so the caller's axis is left
        // unchanged.
        AbstractVector a = axis.isNormalized() ? axis : axis.clone().normalize();
        double x2 = a.getX(), y2 = a.getY(), z2 = a.getZ();
        double cosTheta = Math.cos(angle);
        double sinTheta = Math.sin(angle);
        double dotProduct = this.dot(a);

        // Each formula reads the old x, y and z, so all three are computed before any is set.
        double xPrime = x2 * dotProduct * (1d - cosTheta) + x * cosTheta + (-z2 * y + y2 * z) * sinTheta;
        double yPrime = y2 * dotProduct * (1d - cosTheta) + y * cosTheta + (z2 * x - x2 * z) * sinTheta;
        double zPrime = z2 * dotProduct * (1d - cosTheta) + z * cosTheta + (-y2 * x + x2 * y) * sinTheta;

        return setX(xPrime).setY(yPrime).setZ(zPrime);
    }

    /**
     * Rotates by yaw (around Y) then pitch, both in degrees, the way an entity's facing turns.
     */
    public AbstractVector rotate(float yawDegrees, float pitchDegrees) {
        // Yaw is negated before being converted to radians. Pitch is applied around X before yaw
        // around Y; swapping the order gives a different result for a vector off both axes.
        double yaw = Math.toRadians(-yawDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        rotateAroundX(pitch);
        rotateAroundY(yaw);
        return this;
    }

    /**
     * Rotates around the Y axis by the angle in degrees.
     */
    public AbstractVector rotate(float degrees) {
        return rotateAroundY(Math.toRadians(degrees));
    }

    /**
     * Turns this vector the way the +Y axis would turn to point along the direction.
     */
    public AbstractVector rotate(AbstractVector direction) {
        // The direction is normalized on a clone, so the caller's vector is left unchanged.
        AbstractVector dir = direction.clone().normalize();
        AbstractVector up = new AbstractVector(0, 1, 0);
        double cos = Math.max(-1, Math.min(1, up.dot(dir)));
        AbstractVector axis = up.getCrossProduct(dir);
        // A near-zero cross product means the direction lies along ±Y, which leaves no axis to
        // turn around. Straight down turns this vector by π around X, and straight up leaves it
        // unchanged.
        if (axis.lengthSquared() < EPSILON) {
            if (cos < 0) {
                return rotateAroundX(Math.PI);
            }
            return this;
        }
        // Otherwise turns by the angle between +Y and the direction, around the axis perpendicular
        // to both. Example: direction (1,0,0) gives axis (0,0,-1) and an angle of π/2.
        return rotateAroundAxis(axis.normalize(), Math.acos(cos));
    }

    /**
     * Ignores this vector's values; each axis is in [0, 1), so the result never points toward a
     * negative axis.
     */
    public AbstractVector getRandom() {
        return new AbstractVector(RANDOM.nextDouble(), RANDOM.nextDouble(), RANDOM.nextDouble());
    }

    public static AbstractVector getRandomVector() {
        return new AbstractVector(RANDOM.nextDouble(), RANDOM.nextDouble(), RANDOM.nextDouble());
    }

    public double getYaw() {
        // Returns -180 to 180 degrees, without the wrap to 0 to 360 that
        // AbstractLocation.setDirection applies.
        return Math.toDegrees(Math.atan2(-x, z));
    }

    public double getPitch() {
        // For a vertical vector xz is 0, so -y/0 is infinite and atan gives ±90 degrees; a zero
        // vector gives NaN.
        double xz = Math.sqrt(x * x + z * z);
        return Math.toDegrees(Math.atan(-y / xz));
    }

    public AbstractLocation toLocation(AbstractWorld world) {
        return new AbstractLocation(world, x, y, z);
    }

    public AbstractLocation toLocation(AbstractWorld world, float yaw, float pitch) {
        return new AbstractLocation(world, x, y, z, yaw, pitch);
    }

    public AbstractVector toBlockVector() {
        // Floors each axis, so (1.7, -0.3, 2) becomes (1, -1, 2).
        return new AbstractVector(getBlockX(), getBlockY(), getBlockZ());
    }

    public boolean isFinite() {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    public void checkFinite() throws IllegalArgumentException {
        if (!isFinite()) {
            throw new IllegalArgumentException("Vector is not finite: " + this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractVector)) {
            return false;
        }
        AbstractVector other = (AbstractVector) obj;
        // Each axis may differ by less than EPSILON, so tiny rounding differences still count as
        // equal.
        return Math.abs(x - other.x) < EPSILON && Math.abs(y - other.y) < EPSILON && Math.abs(z - other.z) < EPSILON;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (int) (Double.doubleToLongBits(this.x) ^ (Double.doubleToLongBits(this.x) >>> 32));
        hash = 79 * hash + (int) (Double.doubleToLongBits(this.y) ^ (Double.doubleToLongBits(this.y) >>> 32));
        hash = 79 * hash + (int) (Double.doubleToLongBits(this.z) ^ (Double.doubleToLongBits(this.z) >>> 32));
        return hash;
    }

    @Override
    public AbstractVector clone() {
        try {
            // The only state is three doubles, so the field copy leaves the clone fully
            // independent.
            return (AbstractVector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        // Uses the same comma form the String constructor reads, so this output parses back into a
        // vector.
        return x + "," + y + "," + z;
    }
}
