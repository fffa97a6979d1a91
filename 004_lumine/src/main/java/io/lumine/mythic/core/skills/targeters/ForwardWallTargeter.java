/*
 * Builds a vertical wall of block locations centred a set distance ahead of the caster along its
 * look direction, raised by a vertical offset. The caster's yaw is rounded to a quarter turn, and
 * getRight maps that to the horizontal face on the caster's right. The wall spans that face and
 * the vertical axis around the centre block. The exact centre point is also included, and a
 * HashSet drops repeated locations.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

@MythicTargeter(author = "Quillmark",
		name = "forwardwall",
		aliases = {},
		description = "Targets a plane in front of the caster")
public class ForwardWallTargeter extends ILocationSelector {

	protected double forward;
	protected double yoffset;
	protected int height;
	protected int width;

	public ForwardWallTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		forward = mlc.getDouble(new String[] { "forward", "f", "amount", "a" }, 5);
		yoffset = mlc.getDouble(new String[] { "yoffset", "y" }, 0);
		height = mlc.getInteger(new String[]{"height", "h"}, 2);
		width = mlc.getInteger(new String[]{"width", "w"}, 3);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		SkillCaster caster = data.getCaster();
		HashSet<AbstractLocation> targets = new HashSet<AbstractLocation>();
		// Moves forward along the normalized look vector, so pitch also tilts the point up or
		// down, then adds yoffset.
		AbstractLocation location = caster.getEntity().getLocation().add(caster.getEntity().getLocation().getDirection().normalize().multiply(this.forward)).add(0, this.yoffset, 0);
		targets.add(location);
		Block center = BukkitAdapter.adapt(location).getBlock();
		// Dividing yaw by 90 and rounding gives a quarter index; for example, yaw 100 gives 1.11,
		// which rounds to 1, and getRight maps 1 to NORTH.
		float cardinal = Math.round(caster.getLocation().getYaw() / 90f);

		// Figure out which way is right so the wall spans sideways
		BlockFace right = getRight(cardinal);
		// A yaw beyond roughly ±405 degrees rounds past ±4, so getRight returns null and only the
		// centre point is returned.
		if (right == null) return targets;
		// A negative h with DOWN moves up, so rows run from height blocks above to height blocks
		// below the centre; the defaults of 2 and 3 give 5 rows of 7 blocks, or 35 locations.
		for (int h = -height; h <= height; h++) {
			Block relhB = center.getRelative(BlockFace.DOWN, h);
			for (int w = -width; w <= width; w++) {
				Block relB = relhB.getRelative(right, w);
				targets.add(BukkitAdapter.adapt(relB.getLocation()));
			}
		}

		return targets;
	}

	/**
	 * Returns the face to the left of the given yaw quarter, or null if it is not one.
	 */
	public static BlockFace getLeft (float cardinal) {
		if (cardinal == -4 || cardinal == 0 || cardinal == 4)
			return BlockFace.EAST;
		if (cardinal == -1 || cardinal == 3)
			return BlockFace.NORTH;
		if (cardinal == -3 || cardinal == 1)
			return BlockFace.SOUTH;
		if (cardinal == -2 || cardinal == 2)
			return BlockFace.WEST;
		return null;
	}

	// Takes the same quarter values as getLeft and maps each to the opposite face; -4, 0 and 4 all
	// stand for the same heading and share WEST.
	public static BlockFace getRight(float cardinal) {
		if (cardinal == -4 || cardinal == 0 || cardinal == 4)
			return BlockFace.WEST;
		if (cardinal == -1 || cardinal == 3)
			return BlockFace.SOUTH;
		if (cardinal == -3 || cardinal == 1)
			return BlockFace.NORTH;
		if (cardinal == -2 || cardinal == 2)
			return BlockFace.EAST;
		return null;
	}
}
