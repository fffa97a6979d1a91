/*
 * Pushes an entity along a direction built from a configured yaw and pitch. Each cast resolves the
 * placeholders for the current data and target, turns yaw and pitch into a direction vector,
 * normalizes it and scales it by the magnitude. It then combines that vector with the entity's
 * current velocity according to the mode chosen at load time. Components that are not finite are
 * zeroed before the velocity is written back.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "ExampleAuthor", name="directionalvelocity", aliases = {"dvelocity"}, description="Sets the velocity on the target entity")
public class VelocityDirectionalMechanic extends SkillMechanic implements ITargetedEntitySkill {
    // Yaw, pitch and magnitude stay null when absent. A null yaw or pitch leaves its part of the
    // direction at zero, and a null magnitude means 1.0.
    protected PlaceholderFloat velocityYaw;
    protected PlaceholderFloat velocityPitch;
    protected PlaceholderFloat magnitude;
    protected VelocityMode mode;

    // Sets how the new vector is combined with the current velocity; MINIMUM overwrites X and Z
    // and only raises Y.
    enum VelocityMode {SET, ADD, MULTIPLY, REMOVE, DIVIDE, MINIMUM}

    public VelocityDirectionalMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Read the parameters from the mechanic config
        velocityYaw = mlc.getPlaceholderFloat(new String[]{"yaw"}, null);
        velocityPitch = mlc.getPlaceholderFloat(new String[]{"pitch"}, null);
        magnitude = mlc.getPlaceholderFloat(new String[]{"velocity", "v"}, null);

        String strMode = mlc.getString(new String[]{"mode", "m"}, "SET");

        // The mode name is matched case-insensitively, and any unknown name falls back to SET with
        // no log message.
        try {
            mode = VelocityMode.valueOf(strMode.toUpperCase());
        } catch (IllegalArgumentException e) {
            mode = VelocityMode.SET;
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Components start at zero, so with neither yaw nor pitch the direction vector is (0, 0,
        // 0).
        double velocityX = 0;
        double velocityY = 0;
        double velocityZ = 0;

        // Calculate the velocity components based on the given pitch and yaw
        if (velocityYaw != null) {
            float velocityYaw = this.velocityYaw.get(data, target);

            double yawRad = Math.toRadians(velocityYaw);
            // Yaw 0 gives (0, 0, 1), and yaw 90 gives about (-1, 0, 0).
            velocityX = -Math.sin(yawRad);
            velocityZ = Math.cos(yawRad);
        }

        if (velocityPitch != null) {
            float velocityPitch = this.velocityPitch.get(data, target);

            double pitchRad = Math.toRadians(velocityPitch);
            // Negative pitch points upward: pitch -30 gives Y = 0.5 and scales X and Z by about
            // 0.866. With no yaw set, X and Z stay zero and the push is purely vertical.
            velocityY = -Math.sin(pitchRad);
            double horizontalFactor = Math.cos(pitchRad);

            velocityX *= horizontalFactor;
            velocityZ *= horizontalFactor;
        }

        // A magnitude of 2 with yaw 0 and no pitch gives a change of (0, 0, 2) after normalizing.
        double velocityMagnitude = (magnitude != null) ? magnitude.get(data, target) : 1.0;

        // Create the velocity vector and normalize it, then multiply by the magnitude
        AbstractVector velocityChange = new AbstractVector(velocityX, velocityY, velocityZ).normalize().multiply(velocityMagnitude);

        // Get the current velocity
        AbstractVector currentVelocity = target.getVelocity();

        // Update the current velocity based on the set mode
        switch (mode) {
            // SET replaces the vector outright. The other modes ignore the return value of the
            // vector method, so they take effect only through changes made to currentVelocity
            // itself.
            case SET:
                currentVelocity = velocityChange;
                break;
            case ADD:
                currentVelocity.add(velocityChange);
                break;
            case MULTIPLY:
                currentVelocity.multiply(velocityChange);
                break;
            case REMOVE:
                currentVelocity.subtract(velocityChange);
                break;
            case DIVIDE:
                currentVelocity.divide(velocityChange);
                break;
            // Horizontal speed is replaced outright, while Y is raised only when pitch is set and
            // the new Y is higher. For example, a current Y of -0.4 with a new Y of 0.5 becomes
            // 0.5, and a current Y of 1.0 stays 1.0.
            case MINIMUM:
                currentVelocity.setX(velocityChange.getX());
                if (velocityPitch != null) {
                    currentVelocity.setY(Math.max(currentVelocity.getY(), velocityChange.getY()));
                }
                currentVelocity.setZ(velocityChange.getZ());
                break;
            // Every VelocityMode constant has a case, so this branch runs only if a constant is
            // added without one.
            default:
                return SkillResult.INVALID_CONFIG;
        }

        // Ensure that the velocity does not contain NaN or infinite values
        if (!Double.isFinite(currentVelocity.getX())) currentVelocity.setX(0);
        // Any component that came out NaN or infinite from the steps above is reset to zero rather
        // than applied to the entity.
        if (!Double.isFinite(currentVelocity.getY())) currentVelocity.setY(0);
        if (!Double.isFinite(currentVelocity.getZ())) currentVelocity.setZ(0);

        // Set the velocity on the target entity
        target.setVelocity(currentVelocity);
        return SkillResult.SUCCESS;
    }
}
