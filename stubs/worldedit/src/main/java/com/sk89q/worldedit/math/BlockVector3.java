// Stand-in for the WorldEdit API: com.sk89q.worldedit.math.BlockVector3, an immutable integer position.
package com.sk89q.worldedit.math;

public final class BlockVector3 {

	public static final BlockVector3 ZERO = new BlockVector3(0, 0, 0);

	private final int x;
	private final int y;
	private final int z;

	private BlockVector3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockVector3 at(int x, int y, int z) {
		return new BlockVector3(x, y, z);
	}

	public static BlockVector3 at(double x, double y, double z) {
		return at((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public int getBlockX() {
		return x;
	}

	public int getBlockY() {
		return y;
	}

	public int getBlockZ() {
		return z;
	}

	public BlockVector3 add(int x, int y, int z) {
		return at(this.x + x, this.y + y, this.z + z);
	}

	public BlockVector3 add(BlockVector3 other) {
		return add(other.x, other.y, other.z);
	}

	public BlockVector3 subtract(int x, int y, int z) {
		return at(this.x - x, this.y - y, this.z - z);
	}

	public BlockVector3 subtract(BlockVector3 other) {
		return subtract(other.x, other.y, other.z);
	}

	public BlockVector3 getMinimum(BlockVector3 v2) {
		return at(Math.min(x, v2.x), Math.min(y, v2.y), Math.min(z, v2.z));
	}

	public BlockVector3 getMaximum(BlockVector3 v2) {
		return at(Math.max(x, v2.x), Math.max(y, v2.y), Math.max(z, v2.z));
	}

	public Vector3 toVector3() {
		return Vector3.at(x, y, z);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BlockVector3 other)) {
			return false;
		}
		return other.x == x && other.y == y && other.z == z;
	}

	@Override
	public int hashCode() {
		return (x * 31 + y) * 31 + z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
