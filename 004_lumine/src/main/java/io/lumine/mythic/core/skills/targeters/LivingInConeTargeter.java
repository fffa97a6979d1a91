/*
 * Selects living entities other than the caster that lie inside a cone starting at the caster and
 * reaching out to a configured range. Angle, range, rotation and vertical offset are placeholders
 * resolved for each cast from the skill metadata, while usePitch is fixed when the line config is
 * parsed. With usePitch the cone is three-dimensional: it is built from yaw plus rotation and the
 * caster's pitch, and starts yOffset above the caster. Without usePitch the facing direction is
 * flattened onto the horizontal plane. Both branches pass a filter predicate to the world's entity
 * query around the caster.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.function.Predicate;

@MythicTargeter(author = "Brightwell", name = "livingInCone", aliases = {"entitiesInCone", "livingEntitiesInCone", "LEIC", "EIC"}, description = "Targets random points in a cone shape")
public class LivingInConeTargeter extends IEntitySelector {

    // Full opening angle in degrees. Both branches halve it before comparing, so the default 90
    // allows 45 degrees either side of the facing direction.
    protected PlaceholderDouble angle;
    protected PlaceholderDouble range;
    protected PlaceholderDouble rotation;
    protected PlaceholderDouble yOffset;
    private boolean usePitch = false;

    public LivingInConeTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
        angle = mlc.getPlaceholderDouble(new String[]{"angle", "a"}, 90);
        range = mlc.getPlaceholderDouble(new String[]{"range", "r"}, 16);
        yOffset = mlc.getPlaceholderDouble(new String[]{"yoffset", "yo"}, 0);
        rotation = mlc.getPlaceholderDouble(new String[]{"rotation", "rot"}, 0);
        // Read once here, unlike the placeholders, so the choice of branch cannot change between
        // casts.
        usePitch = mlc.getBoolean(new String[]{"usepitch", "pitch", "p"}, false);
    }

    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        if (usePitch) {
            // Advanced direction handling for 3D cone
            double angleHalf = this.angle.get(data) / 2.0;
            double rotationOffset = this.rotation.get(data);
            double maxRange = range.get(data);
            double maxRangeSq = maxRange * maxRange;
            // The dot product of two unit vectors is the cosine of the angle between them, so an
            // entity is inside when its dot is at least this value. For angle 90 this is cos 45°,
            // about 0.707.
            double cosAngleThreshold = Math.cos(Math.toRadians(angleHalf)); // Cosine of half angle for the cone
            SkillCaster caster = data.getCaster();
            AbstractLocation casterLocation = caster.getLocation().clone();
            casterLocation.add(0, yOffset.get(data), 0);
            AbstractVector direction = getDirectionVector(casterLocation, rotationOffset);
            direction.normalize(); // Normalize the direction vector once
            Predicate<AbstractEntity> entityFilter = (entity) -> {
                // Skip if the entity is the caster
                if (entity.getUniqueId().equals(caster.getEntity().getUniqueId())) return false;
                if (!entity.isLiving()) return false;
                // Check distance squared to avoid sqrt operation here
                double distanceSq = casterLocation.distanceSquared(entity.getLocation());
                // An entity exactly at maxRange still passes, because the comparison is strictly
                // greater-than.
                if (distanceSq > maxRangeSq) {
                    return false;
                }
                // Calculate vector from caster location to entity
                AbstractVector toEntity = entity.getLocation().subtract(casterLocation).toVector();
                toEntity.normalize();
                // Calculate dot product for angle checking
                double dotProduct = direction.dot(toEntity);
                return dotProduct >= cosAngleThreshold;
            };
            // The query radius matches maxRange, and the predicate above applies its own
            // squared-range and angle tests measured from the offset location.
            return casterLocation.getWorld().getEntitiesNearLocation(casterLocation, maxRange, entityFilter);
        }

        // Horizontal cone around the caster's facing direction
        double angle = this.angle.get(data) / 2.0;
        double rotation = this.rotation.get(data);
        double radius = range.get(data);
        double radiusSq = radius * radius;
        SkillCaster caster = data.getCaster();
        AbstractLocation casterLocation = caster.getLocation();
        AbstractVector dir = casterLocation.getDirection();
        // A zero rotation leaves the facing direction as it is.
        if (rotation != 0) {
            dir.rotate((float) rotation);
        }
        // Dropping Y confines the cone to the horizontal plane. A caster looking straight up or
        // down leaves a zero vector, which is not normalized, so every dot product below is then
        // zero.
        dir.setY(0);
        if (dir.lengthSquared() > 0)
            dir.normalize();

        double cos = Math.cos(angle * Math.PI / 180);
        // Comparing squared cosines avoids taking the length of each relative vector. For a 90
        // degree cone, cosSq is 0.5.
        double cosSq = cos * cos;
        Predicate<AbstractEntity> entityFilter = (ae) -> {
            if (ae.getUniqueId().equals(caster.getEntity().getUniqueId())) return false;
            if (!ae.isLiving()) return false;
            double dist = distanceSquared(casterLocation, ae);
            if (dist > radiusSq) {
                return false;
            } else {
                AbstractVector relative = ae.getLocation().subtract(casterLocation).toVector();
                relative.setY(0);
                double dot = relative.getX() * dir.getX() + relative.getY() * dir.getY() + relative.getZ() * dir.getZ();
                // Because dir is a unit vector, value is the squared cosine of the horizontal
                // angle to the entity. Squaring loses the sign, which is why dot > 0 is checked
                // separately. Example: dir (0,0,1) and relative (1,0,1) give dot 1, length² 2 and
                // value 0.5, exactly on a 90 degree cone's edge, so the entity is included.
                double value = dot * dot / relative.lengthSquared();
                if (angle < 180.0D && dot > 0.0D && value >= cosSq) {
                    return true;
                } else {
                    // With a half angle of 180 or more, meaning a full angle of 360 or more, the
                    // cone covers every direction. With a half angle above 90, every entity in front
                    // is inside, and one behind is inside while its squared cosine is at most cos².
                    return (angle >= 180.0D && (dot > 0.0D || dot <= cosSq))
                            || (angle > 90.0D && angle < 180.0D && (dot >= 0.0D || value <= cosSq));
                }
            }
        };
        return casterLocation.getWorld().getEntitiesNearLocation(casterLocation, radius, entityFilter);
    }

    // Builds a unit vector from yaw plus the rotation offset, and from pitch, both in degrees. Yaw
    // 0 with pitch 0 gives (0,0,1), yaw 90 gives (-1,0,0), and a positive pitch tilts the vector
    // downward through the negative Y term. It is only called from the pitch branch, where
    // usePitch is true, so the pitch term always applies.
    private AbstractVector getDirectionVector(AbstractLocation casterLocation, double rotationOffset) {
        float yaw = (float) Math.toRadians(casterLocation.getYaw() + rotationOffset);
        float pitch = usePitch ? (float) Math.toRadians(casterLocation.getPitch()) : 0;
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(pitch);
        double z = Math.cos(yaw) * Math.cos(pitch);
        return new AbstractVector(x, y, z);
    }

}
