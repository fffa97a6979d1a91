/*
 * Launches the caster away from a target entity or location. Both cast entry points route into
 * doEffect, which takes the direction from the target to the caster and can replace its vertical
 * part. It then scales that direction by the configured velocity, caps it, and sets the result as
 * the caster's velocity. Entity casts resolve the placeholders against the target; location casts
 * resolve them from skill data alone.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Tovren",
        name = "disengage",
        version = "4.9",
        description = "Causes the caster to leap backwards away from the target entity"
)
public class DisengageMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    @MythicField(
            name = "velocity",
            aliases = {"v", "magnitude"},
            description = "The velocity to set",
            defValue = "1"
    )
    protected PlaceholderFloat velocity;

    @MythicField(
            name = "velocityY",
            aliases = {"yvelocity", "vy", "yv"},
            description = "The y-velocity to set",
            defValue = "0.01337"
    )
    protected PlaceholderFloat velocityY;

    public DisengageMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.velocity = mlc.getPlaceholderFloat(new String[]{"velocity", "v", "magnitude"}, 1.0F);
        this.velocityY = mlc.getPlaceholderFloat(new String[]{"velocityy", "yvelocity", "vy", "yv"}, 0.01337F);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        return doEffect(data, target, target.getLocation());
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        return doEffect(data, null, target);
    }

    private SkillResult doEffect(SkillMetadata data, AbstractEntity target, AbstractLocation location) {
        AbstractLocation cL = data.getCaster().getEntity().getLocation();
        // When caster and target share the same x and z, the difference vector has no horizontal
        // part and may be zero. The point is therefore moved two blocks along the caster's facing,
        // so the leap goes opposite to where the caster looks.
        if (cL.distance2DSquared(location) == 0) {
            location = location.add(cL.getDirection().normalize().multiply(2));
        }

        // Points from the target toward the caster, so the leap carries the caster away from it;
        // normalizing gives length 1 before scaling.
        AbstractVector v = cL.toVector().subtract(location.toVector()).normalize();
        float velocity = target == null ? this.velocity.get(data) : this.velocity.get(data, target);
        float velocityY = target == null ? this.velocityY.get(data) : this.velocityY.get(data, target);

        // the default 0.01337 marks velocityY as unset, keeping the computed vertical direction
        if (velocityY != 0.01337F) v.setY(velocityY);

        // A replaced Y is set after normalization, so velocity scales it too: direction (0.6, 0,
        // 0.8) with velocityY 0.5 and velocity 2 becomes (1.2, 1.0, 1.6).
        if ((v = v.multiply(velocity)).length() > 4D) {
            // Caps speed at length 4 while keeping direction; velocity 5 on a unit vector gives
            // length 5, which is scaled back to 4.
            v = v.normalize().multiply(4);
        }

        // Replaces the caster's current motion rather than adding to it; the cast reports SUCCESS
        // whenever it reaches this point.
        data.getCaster().getEntity().setVelocity(v);
        return SkillResult.SUCCESS;
    }
}
