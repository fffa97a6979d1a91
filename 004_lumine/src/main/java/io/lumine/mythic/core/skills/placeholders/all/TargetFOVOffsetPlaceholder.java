/*
 * Resolves target.fovoffset to the angle in degrees between where the caster is looking and the
 * direction from the caster's eyes to the target's eyes. The caster's look direction is first
 * turned about the vertical axis by the configured rotation, so the check can be aimed off to one
 * side. The angle is unsigned when absolute is set. Otherwise its sign comes from the vertical
 * component of the cross product of the look and target directions.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "target.fovoffset")
public class TargetFOVOffsetPlaceholder extends EntityNumericPlaceholder implements MetaTargetPlaceholder {

	/**
	 * Degrees to turn the look direction about the Y axis before measuring, read from rotation or
	 * r with a default of 0.
	 */
	@MythicField(name="rotation", aliases={"r"}, description="Rotates the FOV to check in")
	private double rotation = 0;

	/**
	 * With no config this keeps the field default false, so a signed angle is produced. A config
	 * that omits the key sets it true instead.
	 */
	@MythicField(name="absolute", aliases={"abs"}, description="If true, returns the absolute angle. If false, returns signed angle.")
	private boolean absolute;

	public TargetFOVOffsetPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
		if (config != null) {
			this.rotation = config.getDouble(new String[] { "rotation", "r" }, 0);
			this.absolute = config.getBoolean(new String[] { "absolute", "abs" }, true);
		}
	}

	@Override
	public String apply(PlaceholderMeta placeholderMeta, AbstractEntity target, String args) {
		AbstractEntity casterEntity = placeholderMeta.getCaster().getEntity();
		if (target == null) {
			// A missing target returns a text marker instead of a formatted number.
			return "[No Target]";
		}

		AbstractVector casterVector = casterEntity.getEyeLocation().toVector();
		AbstractVector targetVector = target.getEyeLocation().toVector();
		AbstractVector headDirection = casterEntity.getEyeLocation().getDirection();

		headDirection = rotateAroundY(headDirection, this.rotation);

		// Subtracting the eye positions gives the caster-to-target vector, and normalizing it
		// makes it unit length like the look direction.
		AbstractVector targetDirection = targetVector.subtract(casterVector).normalize();

		// Conversion to degrees
		double offsetAngle = Math.toDegrees(targetDirection.angle(headDirection));
		double signedAngle = offsetAngle;

		if (!this.absolute) {
			// The cross product's Y is positive on one side of the look direction and negative on
			// the other, so its sign marks which side the target is on. A target straight ahead or
			// straight behind gives Y of about 0 and keeps the positive angle.
			AbstractVector crossProduct = headDirection.crossProduct(targetDirection);
			if (crossProduct.getY() < 0) { // Determine direction of offset
				signedAngle = -offsetAngle;
			}
		}

		return format(signedAngle);
	}

	/**
	 * Turns v about the Y axis by the given degrees, leaving Y unchanged. For example, (1,0,0)
	 * turned by 90 gives x = cos 90 ≈ 0 and z = -sin 90 = -1, so the result is (0,0,-1).
	 */
	private AbstractVector rotateAroundY(AbstractVector v, double degrees) {
		double radians = Math.toRadians(degrees);
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);

		double x = v.getX() * cos + v.getZ() * sin;
		double z = v.getX() * -sin + v.getZ() * cos;

		return new AbstractVector(x, v.getY(), z);
	}
}
