/*
 * Pairs a BlockLocus with a Direction through the static of factory, which checks neither part for
 * null. Equality and hashing pass to the two parts through null-safe Objects calls, so a pair
 * holding nulls still compares and hashes without throwing.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import java.util.Objects;

/**
 * An immutable world-less block coordinate with a facing: a {@link BlockLocus} plus a
 * {@link Direction}.
 */
public final class BlockOrient {

	public static BlockOrient of(BlockLocus locus, Direction direction) {
		return new BlockOrient(locus, direction);
	}

	private final BlockLocus locus;
	private final Direction direction;

	private BlockOrient(BlockLocus locus, Direction direction) {
		this.locus = locus;
		this.direction = direction;
	}

	public BlockLocus getLocus() {
		return this.locus;
	}

	public Direction getDirection() {
		return this.direction;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BlockOrient other))
			return false;
		// Two pairs with null in the same slots count as equal, since the factory lets nulls
		// through.
		return Objects.equals(this.locus, other.locus)
				&& Objects.equals(this.direction, other.direction);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.locus, this.direction);
	}

	@Override
	public String toString() {
		return "BlockOrient(locus=" + this.locus + ", direction=" + this.direction + ")";
	}
}
