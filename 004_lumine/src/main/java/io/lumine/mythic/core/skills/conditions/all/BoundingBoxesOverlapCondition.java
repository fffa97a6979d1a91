/*
 * Tests whether the caster's bounding box overlaps the target's, optionally after sliding the
 * caster's box along its facing direction. With no shift the two boxes are compared as they are.
 * Otherwise a new box is built from the caster's box moved horizontally, and that box is compared
 * instead.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

@MythicCondition(author = "Quillmark", name = "boundingBoxesOverlap", aliases = { "bbsoverlap" }, version = "5.7", description = "Tests the caster's bb overlaps the target's bb")
public class BoundingBoxesOverlapCondition extends SkillCondition implements IEntityComparisonCondition {
	private double shiftForward;

	public BoundingBoxesOverlapCondition(String line, MythicLineConfig mlc) {
		super(line);
		// Distance in blocks to push the caster's box forward. The default of 0 skips the shift
		// entirely.
		this.shiftForward = mlc.getDouble(new String[] {"shiftforward", "so", "forwardoffset", "fo", "forward", "f"}, 0.);
	}

	@Override
	public boolean check(AbstractEntity caster, AbstractEntity target) {
		BoundingBox bb = caster.getBukkitEntity().getBoundingBox();
		BoundingBox targetBB = target.getBukkitEntity().getBoundingBox();

		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "BoundingBoxes Overlap {0} vs {1}", bb, targetBB);
		
		// if there's no forward shift, just compare the two
		if (this.shiftForward == 0)
			return bb.overlaps(targetBB);
		
		// get the caster's look vector and use for applying forward shift
		Vector direction = caster.getBukkitEntity().getLocation().getDirection();
		// Only the X and Z parts of this vector are applied below, so pitch shrinks the move. With
		// shiftForward 2 and the caster looking 60 degrees up, the box moves 1 block horizontally
		// and not at all vertically.
		Vector shift = direction.normalize()
				.multiply(this.shiftForward);
		
		// calculate new shifted bounding box
		double shiftedMinX = bb.getMinX() + shift.getX();
		double shiftedMaxX = bb.getMaxX() + shift.getX();
		double shiftedMinZ = bb.getMinZ() + shift.getZ();
		double shiftedMaxZ = bb.getMaxZ() + shift.getZ();
		// Height is kept from the original box, and a negative shiftForward moves the box
		// backward.
		BoundingBox shiftedBB = new BoundingBox(
			shiftedMinX, 
			bb.getMinY(), 
			shiftedMinZ, 
			shiftedMaxX, 
			bb.getMaxY(), 
			shiftedMaxZ);
		
		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Shifted BoundingBoxes Overlap {0} vs {1}", shiftedBB, targetBB);
		
		// compare the box with the shift applied versus the target's bb
		return shiftedBB.overlaps(targetBB);
	}
    
}
