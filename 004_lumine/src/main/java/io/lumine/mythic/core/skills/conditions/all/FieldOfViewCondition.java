/*
 * Tests whether a target entity or location lies inside a viewing cone centred on where the caster
 * is looking. The cone can be turned sideways by a rotation about the vertical axis. Both check
 * overloads reduce the target to a point (an entity's eye position or the location itself) and
 * share one angle test. On Folia, a call made off the primary thread or outside the region that
 * owns the caster is moved onto that entity's scheduler, and the caller blocks for the result.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.api.skills.conditions.IEntityLocationComparisonCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Bukkit;

@MythicCondition(author = "Orvel", name = "fieldOfView", aliases = {"infieldofview", "fov"}, version = "4.3", description = "Tests if the target is within the given angle from where the caster is looking")
public class FieldOfViewCondition extends SkillCondition implements IEntityComparisonCondition, IEntityLocationComparisonCondition {
    @MythicField(
            name = "angle",
            aliases = "a",
            description = "The angle of the FOV to check in"
    )
    private double angle;

    @MythicField(
            name = "rotation",
            aliases = "r",
            description = "Rotates the FOV to check in"
    )
    private final double rotation;

    public FieldOfViewCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The cone width defaults to the inline value, parsed as a double, or to 90 when there is
        // none. A width of 90 stores 45, so targets up to 45 degrees to either side match.
        double a = mlc.getDouble(new String[]{"angle", "a"}, (conditionVar == null) ? 90.0 : Double.valueOf(conditionVar));
        this.angle = a / 2.0;
        this.rotation = mlc.getDouble(new String[]{"rotation", "r"}, 0.0);
    }

    @Override
    public boolean check(AbstractEntity entity, AbstractEntity target) {
        // Both entities must have Bukkit handles for the scheduled path. Otherwise the test runs
        // on the current thread.
        if (ServerVersion.isFolia() && entity.getBukkitEntity() != null && target.getBukkitEntity() != null && (!Bukkit.isPrimaryThread() || !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity()))) {
            // join blocks this thread until the caster's scheduler has run the test.
            return Schedulers.of(entity.getBukkitEntity()).supply(() -> checkLogic(entity, target.getEyeLocation().toVector())).join();
        } else {
            return checkLogic(entity, target.getEyeLocation().toVector());
        }
    }

    @Override
    public boolean check(AbstractEntity entity, AbstractLocation target) {
        // Only the caster must be owned by the current region here, since the target is a plain
        // location.
        if (ServerVersion.isFolia() && entity.getBukkitEntity() != null && (!Bukkit.isPrimaryThread() || !FoliaHelper.isOwnedByCurrentRegion(entity.getBukkitEntity()))) {
            return Schedulers.of(entity.getBukkitEntity()).supply(() -> checkLogic(entity, target.toVector())).join();
        } else {
            return checkLogic(entity, target.toVector());
        }
    }

    // Finds the direction from the caster's eyes to the target point, takes its angle in degrees
    // to the rotated look direction, and compares it with the half width.
    private boolean checkLogic(AbstractEntity entity, AbstractVector targetVector) {
        AbstractLocation eyeLocation = entity.getEyeLocation();
        AbstractVector entityVector = eyeLocation.toVector();
        AbstractVector headDirection = eyeLocation.getDirection();
        headDirection = rotateAroundY(headDirection, rotation);
        AbstractVector targetDirection = targetVector.subtract(entityVector).normalize();
        double targetAngle = Math.toDegrees(targetDirection.angle(headDirection));
        return targetAngle <= angle;
    }

    // Rotates in the horizontal plane and keeps Y unchanged. For 90 degrees, cos is 0 and sin is
    // 1, so (1,0,0) becomes (0,0,-1).
    private AbstractVector rotateAroundY(AbstractVector v, double degrees) {
        double radians = Math.toRadians(degrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double x = v.getX() * cos + v.getZ() * sin;
        double z = v.getX() * -sin + v.getZ() * cos;
        return new AbstractVector(x, v.getY(), z);
    }
}
