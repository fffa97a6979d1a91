// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.transform.BlockTransformExtent, turns block states by a transform.
package com.sk89q.worldedit.extent.transform;

import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

public class BlockTransformExtent {

	private static final String[] HORIZONTAL = { "north", "east", "south", "west" };

	/**
	 * The block with its horizontal {@code facing} and its {@code axis} turned as the transform turns
	 * positions; other properties are kept.
	 */
	@SuppressWarnings("unchecked")
	public static <B extends BlockStateHolder<B>> B transform(B block, Transform transform) {
		String text = block.getAsString();
		int open = text.indexOf('[');
		if (transform.isIdentity() || open < 0) {
			return block;
		}
		// Only facing and axis are turned here; WorldEdit's BlockTransformExtent also turns other
		// directional properties, such as a sign's rotation.
		StringBuilder properties = new StringBuilder();
		for (String property : text.substring(open + 1, text.length() - 1).split(",")) {
			int eq = property.indexOf('=');
			String key = property.substring(0, eq);
			String value = property.substring(eq + 1);
			if (key.equals("facing")) {
				for (int i = 0; i < HORIZONTAL.length; i++) {
					if (HORIZONTAL[i].equals(value)) {
						value = HORIZONTAL[turn(i, transform)];
						break;
					}
				}
			} else if (key.equals("axis") && !value.equals("y")) {
				value = turn(value.equals("x") ? 1 : 0, transform) % 2 == 1 ? "x" : "z";
			}
			if (properties.length() > 0) {
				properties.append(',');
			}
			properties.append(key).append('=').append(value);
		}
		BlockState state = BlockState.get(text.substring(0, open) + "[" + properties + "]");
		return (B) (block instanceof BaseBlock ? state.toBaseBlock() : state);
	}

	// The index in HORIZONTAL of the direction that the transform turns direction i to.
	private static int turn(int i, Transform transform) {
		double dx = i == 1 ? 1 : i == 3 ? -1 : 0;
		double dz = i == 0 ? -1 : i == 2 ? 1 : 0;
		Vector3 zero = transform.apply(Vector3.at(0, 0, 0));
		Vector3 v = transform.apply(Vector3.at(dx, 0, dz));
		double x = v.getX() - zero.getX();
		double z = v.getZ() - zero.getZ();
		if (Math.abs(x) >= Math.abs(z)) {
			return x > 0 ? 1 : 3;
		}
		return z > 0 ? 2 : 0;
	}
}
