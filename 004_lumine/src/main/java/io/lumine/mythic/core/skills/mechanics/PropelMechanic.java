/*
 * Launches the caster's own entity toward a target entity or location by replacing its velocity.
 * The speed is the absolute configured value, aimed along the unit vector from caster to target
 * and capped at a length of 4.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "propel",
		description = "Propels the caster towards the target")
public class PropelMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
    protected PlaceholderDouble velocity;

    public PropelMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        this.velocity = mlc.getPlaceholderDouble(new String[]{"velocity", "v", "magnitude"}, 1.0D);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Aims at the target entity's location at cast time, then follows the location path.
        return castAtLocation(data, target.getLocation());
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // Taking the absolute value means a negative setting still pushes toward the target, never
        // away.
        double velocity = Math.abs(this.velocity.get(data));

        AbstractLocation cL = data.getCaster().getEntity().getLocation();
        // When distance2DSquared reports zero, the target is moved 2 units along the caster's
        // facing, so the direction is taken from that shifted point.
        if (cL.distance2DSquared(target) == 0) {
            target = target.add(cL.getDirection().normalize().multiply(2));
        }
        AbstractVector v = target.toVector().subtract(cL.toVector()).normalize();

        v = v.multiply(velocity);
        // Caps speed at 4: velocity 6 gives a length-6 vector rescaled to 4, while velocity 3
        // stays at 3.
        if (v.length() > 4) {
            v = v.normalize().multiply(4);
        }

        data.getCaster().getEntity().setVelocity(v);
        return SkillResult.SUCCESS;
    }

}
