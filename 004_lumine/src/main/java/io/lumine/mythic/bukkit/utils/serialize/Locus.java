package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * An immutable x/y/z point that belongs to no world; the caller supplies the world when it is
 * placed.
 */
public final class Locus {

	/**
	 * Reads "x,y,z", e.g. "1.5,64,-3". Spaces around the parts are trimmed and parts after the
	 * third are ignored; fewer than three parts or a part that is not a number throws.
	 */
	public static Locus deserialize(String input) {
		Preconditions.checkNotNull(input, "input");
		// split drops trailing empty strings, so "1,2," has only two parts and fails the check
		// below.
		String[] split = input.split(",");
		Preconditions.checkArgument(split.length >= 3, "Expected x,y,z but got: %s", input);
		// Example: "1, 64 ,-3,9" gives (1.0, 64.0, -3.0), and the fourth part is ignored.
		return of(Double.parseDouble(split[0].trim()), Double.parseDouble(split[1].trim()), Double.parseDouble(split[2].trim()));
	}

	public static Locus of(double x, double y, double z) {
		return new Locus(x, y, z);
	}

	private final double x;
	private final double y;
	private final double z;

	private Locus(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * "x,y,z" with two decimals, the form that deserialize reads.
	 */
	public String serializeShortForm() {
		// Locale.ROOT keeps '.' as the decimal mark; a comma there would break the split in
		// deserialize. Example: (1.234, 64, -3) gives "1.23,64.00,-3.00", so digits after the
		// second decimal are lost on a round trip.
		return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", this.x, this.y, this.z);
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Locus other))
			return false;
		return Double.compare(this.x, other.x) == 0
				&& Double.compare(this.y, other.y) == 0
				&& Double.compare(this.z, other.z) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.x, this.y, this.z);
	}

	@Override
	public String toString() {
		return "Locus(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ")";
	}
}
