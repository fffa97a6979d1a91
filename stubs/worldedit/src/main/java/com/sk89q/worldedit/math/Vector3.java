// Stand-in for the WorldEdit API: com.sk89q.worldedit.math.Vector3, an immutable double vector.
package com.sk89q.worldedit.math;

public final class Vector3 {

	private final double x;
	private final double y;
	private final double z;

	private Vector3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vector3 at(double x, double y, double z) {
		return new Vector3(x, y, z);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vector3 round() {
		return at(Math.floor(x + 0.5), Math.floor(y + 0.5), Math.floor(z + 0.5));
	}

	public BlockVector3 toBlockPoint() {
		return BlockVector3.at(x, y, z);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Vector3 other)) {
			return false;
		}
		return Double.compare(other.x, x) == 0 && Double.compare(other.y, y) == 0 && Double.compare(other.z, z) == 0;
	}

	@Override
	public int hashCode() {
		return (Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
