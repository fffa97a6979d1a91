/*
 * Produces one target location a set distance ahead of the projectile that triggered the skill,
 * measured along the projectile's current velocity and optionally turned by the rotate value
 * first. When the skill was not called by a projectile tracker, an empty collection is returned.
 * The computed point goes through the inherited mutate step before it is returned.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
        author = "Corvel",
        name = "projectileforward",
        aliases = {""},
        description = "Targets a point in front of the casting projectile")
public class ProjectileForwardTargeter extends ILocationSelector {

    protected PlaceholderDouble forward;
    protected PlaceholderFloat rotate;
    protected boolean rotated = false;

    public ProjectileForwardTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
        // This is the distance applied along the unit-length velocity, so the projectile's speed
        // does not change how far ahead the point lands. The default is 1.0.
        this.forward = mlc.getPlaceholderDouble(new String[] { "forward", "f", "amount", "a" }, 1.0d);
        this.rotate = mlc.getPlaceholderFloat(new String[] { "rotate", "rot" }, 0.0f);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        Collection<AbstractLocation> targets = Lists.newArrayList();
        IParentSkill iParentSkill = data.getCallingEvent();
        // Only a Projectile.ProjectileTracker exposes the current location and velocity used
        // below, so any other calling event yields no targets.
        if (!(iParentSkill instanceof Projectile.ProjectileTracker tracker)) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, "ProjectileForwardTargeter called by non-projectile, skipping");
            return targets;
        }
        // The add, rotate and normalize calls below are made on these clones, not on the objects
        // the tracker returned.
        AbstractLocation location = tracker.getCurrentLocation().clone();
        AbstractVector direction = tracker.getCurrentVelocity().clone();

        float rotate = this.rotate.get(data);
        double forward = this.forward.get(data);

        // Example: a velocity of (3, 0, 4) normalizes to (0.6, 0, 0.8), and with forward 2 the
        // offset added is (1.2, 0, 1.6). A rotate of 0 skips the rotation call.
        if (rotate != 0) {
            location.add(direction.rotate(rotate).normalize().multiply(forward));
        } else {
            location.add(direction.normalize().multiply(forward));
        }
        targets.add(this.mutate(data, location));
        return targets;
    }
}
