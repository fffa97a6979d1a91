/*
 * Turns a non-player caster a limited step toward a target location each time it is cast.
 * castAtLocation reads the caster's current yaw and pitch, taken from either the eye or the base
 * location. It computes the angles that would face the target with calculateYawToTarget and
 * calculatePitchToTarget. It then moves each enabled angle by at most maxYaw or maxPitch degrees
 * through clamp, so repeated casts close the gap gradually. The yaw difference goes through
 * normalizeAngle first so the turn takes the short way round.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvalen",
        name = "rotatetowards",
        aliases = {"rotateto"},
        description = "Rotates the caster towards the target location incrementally"
)
public class RotateTowardsMechanic extends SkillMechanic implements ITargetedLocationSkill {
    
    protected boolean rotateYaw;
    protected boolean rotatePitch;
    protected boolean useEyeLocation;
    
    @MythicField(
            name = "yaw",
            aliases = {"y"},
            version = "4.9",
            description = "The yaw to be set/add - Either yaw or pitch is required"
    )
    protected PlaceholderDouble maxYaw;
    @MythicField(
            name = "pitch",
            aliases = {"p"},
            version = "4.9",
            description = "The pitch to be set/add - Either yaw or pitch is required"
    )
    protected PlaceholderDouble maxPitch;
    
    public RotateTowardsMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        
        // The flags default to yaw on and pitch off, so a plain line only turns the caster
        // horizontally.
        this.rotateYaw = mlc.getBoolean(new String[]{"rotateyaw", "yaw"}, true);
        this.rotatePitch = mlc.getBoolean(new String[]{"rotatepitch", "pitch"}, false);
        this.useEyeLocation = mlc.getBoolean(new String[]{"useEyeLocation", "uel"}, false);
        
        // Both limits default to 0, and clamping any difference to the range -0 to 0 gives 0, so
        // an axis stays still until its limit is set above zero.
        this.maxYaw = mlc.getPlaceholderDouble(new String[]{"maxyaw", "my", "y"}, 0.0);
        this.maxPitch = mlc.getPlaceholderDouble(new String[]{"maxpitch", "mp", "p"}, 0.0);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        
        // Players are never rotated; they end the cast with INVALID_TARGET before any angle is
        // computed.
        if (data.getCaster().getEntity().isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }

        // The placeholders are resolved on every cast, so the step limits can change with the
        // skill metadata.
        final float maxYaw = (float) this.maxYaw.get(data);
        final float maxPitch = (float) this.maxPitch.get(data);

        // The height of the origin only matters for the pitch, since the yaw calculation uses x
        // and z alone.
        AbstractLocation casterLocation = this.useEyeLocation ? data.getCaster().getEntity().getEyeLocation()
                : data.getCaster().getLocation();
        
        float yaw;
        
        if (this.rotateYaw) {
            float casterYaw = casterLocation.getYaw();
            float targetYaw = calculateYawToTarget(casterLocation, target);
            float yawDifference = targetYaw - casterYaw;
            
            // Example: caster yaw 170 and target yaw -170 give -340, which wraps to 20; with
            // maxYaw 10 the clamp gives 10 and the new yaw is 180.
            yawDifference = normalizeAngle(yawDifference);
            
            yaw = casterYaw + clamp(yawDifference, -maxYaw, maxYaw);
        } else {
            yaw = casterLocation.getYaw();
        }
        
        float pitch;
        
        if (this.rotatePitch) {
            float casterPitch = casterLocation.getPitch();
            float targetPitch = calculatePitchToTarget(casterLocation, target);
            float pitchDifference = targetPitch - casterPitch;
            
            // The target pitch comes from atan2 with a non-negative horizontal distance, so it
            // lies between -90 and 90 and the difference is clamped without wrapping.
            pitch = casterPitch + clamp(pitchDifference, -maxPitch, maxPitch);
        } else {
            pitch = casterLocation.getPitch();
        }

        // setEntityRotation takes pitch before yaw, the reverse of the order they are computed in.
        this.getPlugin().getVolatileCodeHandler().getEntityHandler().setEntityRotation(data.getCaster().getEntity(), pitch, yaw);
        return SkillResult.SUCCESS;
    }

    // A target straight along +z gives 0, and one along +x gives atan2(-1, 0), which is -90
    // degrees.
    private float calculateYawToTarget(AbstractLocation from, AbstractLocation to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();

        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    // dy is negated so a target above gives a negative pitch: dy 1 over a horizontal distance of 1
    // gives -45, and a target directly overhead gives -90.
    private float calculatePitchToTarget(AbstractLocation from, AbstractLocation to) {
        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        double dz = to.getZ() - from.getZ();

        double distance = Math.sqrt(dx*dx + dz*dz);

        return (float) Math.toDegrees(Math.atan2(-dy, distance));
    }
    
    // Wraps the angle into the range [-180, 180]
    private float normalizeAngle(float angle) {

        // The loops shift by whole turns until the angle is in range, so several turns out also
        // work; 540 becomes 180.
        while (angle > 180) {
            angle -= 360;
        }
        while (angle < -180) {
            angle += 360;
        }
        
        return angle;
    }
    
    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
