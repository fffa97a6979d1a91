/*
 * Computes the angle, in degrees, between where the caster is looking and the straight line from
 * the caster's eyes to a target. The target is the scoped entity's eye position, or the scoped
 * location when no entity resolves. Before the angle is measured, the look direction is turned
 * about the vertical axis by the configurable rotation. With absolute left true the result is
 * unsigned; otherwise it is negated when the cross product of look and target directions has a
 * negative Y component.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "fovoffset"
)


// Returns the offset from an object to another entity
public class FOVOffsetPlaceholder extends NumericEntityScopedPlaceholder {

    /**
     * Degrees added to the caster's look direction before measuring, so a value such as 90
     * measures the offset from a direction turned sideways instead of straight ahead.
     */
    @MythicField(
            name = "rotation",
            aliases = { "r" },
            description = "Rotates the FOV to check in")
    private PlaceholderDouble rotation = PlaceholderDouble.of("0");

    @MythicField(
            name = "absolute",
            aliases = { "abs" },
            description = "If true, returns the absolute angle. If false, returns signed angle.")
    private PlaceholderBoolean absolute = PlaceholderBoolean.of("true");

    public FOVOffsetPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);

        // Config values replace the field defaults only when a config is present, and the
        // fallbacks here match them: rotation 0 and absolute true.
        if (context.config != null) {
            this.rotation = context.config.getPlaceholderDouble(new String[] { "rotation", "r" }, 0.0, new String[] {});
            this.absolute = context.config.getPlaceholderBoolean(new String[] { "absolute", "abs" }, true);
        }
    }

    /**
     * Rotates a vector around the Y axis by a specified angle in degrees.
     */
    private AbstractVector rotateAroundY(AbstractVector v, double degrees) {
        // Standard rotation about Y where Y is kept as is: for v = (1, 0, 0) and 90 degrees, sin =
        // 1 and cos = 0, so x = 0 and z = -1; (0, 0, 1) at 90 degrees becomes (1, 0, 0).
        double radians = Math.toRadians(degrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);

        double x = v.getX() * cos + v.getZ() * sin;
        double z = v.getX() * -sin + v.getZ() * cos;

        return new AbstractVector(x, v.getY(), z);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // The measuring point is always the caster's eyes, whatever the placeholder's scope
        // resolves to; only the target comes from the scope.
        AbstractEntity casterEntity = placeholderContext.meta().getCaster().getEntity();
        AbstractEntity targetEntity = getEntity.get(placeholderContext);

        AbstractVector casterVector = casterEntity.getEyeLocation().toVector();
        AbstractVector headDirection = casterEntity.getEyeLocation().getDirection();

        AbstractVector targetVector;


        // With no scoped entity the scope's location is used, so the placeholder also works for
        // location targets.
        if (targetEntity == null) {
            AbstractLocation targetLocation = getLocation.get(placeholderContext);
            targetVector = targetLocation.toVector();
        }

        else {
            targetVector = targetEntity.getEyeLocation().toVector();
        }

        // The rotation is resolved per call, so it may itself contain placeholders.
        headDirection = rotateAroundY(headDirection, this.rotation.get(placeholderContext));

        // This is the shortest path in a straight line.
        AbstractVector targetDirection = targetVector.subtract(casterVector).normalize();

        // This gives us the unsigned angle between the two.
        double offsetAngle = Math.toDegrees(targetDirection.angle(headDirection));
        double signedAngle = offsetAngle;

        // In signed mode the angle keeps its magnitude and only the sign comes from which side the
        // target lies on, so a 30 degree offset reports as 30 or -30.
        if (!this.absolute.get(placeholderContext)) {
            AbstractVector crossProduct = headDirection.crossProduct(targetDirection);  // We use the cross product of the looking direction and the target direction to establish offset direction.

            if (crossProduct.getY() < 0) {
                signedAngle = -offsetAngle;
            }
        }

        return signedAngle;
    }
}
