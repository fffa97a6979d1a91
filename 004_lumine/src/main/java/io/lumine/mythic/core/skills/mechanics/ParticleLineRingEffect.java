/*
 * Draws a chain of particle rings along the straight line from a start point toward a target
 * location. The target is either a given location or a target entity's location. Both cast methods
 * resolve an audience and pass it to playParticleLineEffect. That method picks the start point,
 * applies yaw, pitch and offsets, caps the length, then steps along the line placing a ring
 * perpendicular to it at each step. Each ring point goes to the inherited playParticleEffect with
 * that same audience.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;

@MythicMechanic(
    author = "Ashijin",
    name = "effect:particlelinering",
    aliases = { "particlelinering", "particleringline" }
)
/**
 * Effect mechanic which plays a particle line-ring effect from caster to target.
 * Particles spawn every "distanceBetween" blocks along the line, and create a ring
 * around each point on the line with a radius of "ringRadius" and using
 * "ringPoints" equispaced points around the circle.
 *
 * Configuration Options
 *  distancebetween (db): The distance between each ring on the line.
 *  fromorigin (fo): Whether to play the effect from the origin, rather than from the caster
 *  ringpoints (rp): The number of particles that make up each ring
 *  ringradius (rr): The radius of each particle ring
 *  maxdistance (md): The maximum distance the line ring effect should travel
 */
public class ParticleLineRingEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {
    protected float distanceBetween;
    protected float startYOffset;
    protected float targetYOffset;
    protected boolean fromOrigin;
    protected int ringPoints;
    protected double ringRadius;

    protected double maxDistance;

    public ParticleLineRingEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY;

        this.startYOffset = mlc.getFloat(new String[] { "startyoffset", "syo", "ystartoffset", "ys" }, 0.0f);
        this.targetYOffset = mlc.getFloat(new String[] { "targetyoffset", "tyo", "ytargetoffset", "yt" }, 0.0f);
        // Spacing between rings; the length of the line is divided by it to get the ring count.
        this.distanceBetween = mlc.getFloat(new String[] { "distancebetween", "db" }, 1.0f);

        this.fromOrigin = mlc.getBoolean(new String[] { "fromorigin", "fo" }, false);

        this.ringPoints = mlc.getInteger(new String[] { "ringpoints", "rp" }, 16);
        this.ringRadius = mlc.getDouble(new String[] { "ringradius", "rr" }, 0.5);

        this.maxDistance = mlc.getDouble(new String[] { "maxdistance", "md" }, 256);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // No entity is available here, so the audience is resolved with a null target.
        Collection<AbstractPlayer> audience = this.audience.get(data, null);

        playParticleLineEffect(data, target, audience);

        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(final SkillMetadata data, final AbstractEntity target) {
        Collection<AbstractPlayer> audience = this.audience.get(data, target);

        playParticleLineEffect(data, target.getLocation(), audience);

        return SkillResult.SUCCESS;
    }

    protected void playParticleLineEffect(
        SkillMetadata data,
        AbstractLocation target,
        Collection<AbstractPlayer> audience
    ) {
        SkillCaster caster = data.getCaster();
        AbstractLocation origin = data.getOrigin();

        // Works on a clone so the location passed in is not moved by the Y offset.
        final AbstractLocation targetLocation = target.clone().add(0, this.targetYOffset, 0);

        AbstractLocation startLocation;
        if (this.fromOrigin) {
            // Adds the offset to a clone, so the origin held by data stays where it is.
            startLocation = origin.clone().add(0, this.startYOffset, 0);
        } else if (this.useEyeLocation) {
            // The eye location is used as is; startYOffset is not added on this branch.
            startLocation = caster.getEntity().getEyeLocation();
        } else {
            startLocation = caster.getEntity().getLocation().add(0, this.startYOffset, 0);
        }

        // Yaw and pitch are set before the forward and side moves, so those moves see the
        // overridden facing.
        if (this.setYaw) {
            startLocation.setYaw(this.yaw);
        }
        if (this.setPitch) {
            startLocation.setPitch(this.pitch);
        }

        if (this.startForwardOffset != 0) {
            startLocation = MythicUtil.move(
                this.faulty,
                startLocation,
                this.startForwardOffset,
                0,
                0
            );
        }

        // The side offset is resolved from the metadata on each cast, so it can differ between
        // casts.
        if (this.startSideOffset.get(data) != 0) {
            startLocation = MythicUtil.move(
                this.faulty,
                startLocation,
                0,
                0,
                this.startSideOffset.get(data)
            );
        }

        // Capping only shortens the line; it still points at the target, it just stops short of
        // it.
        double distance = startLocation.distance(targetLocation);
        if (distance > this.maxDistance) {
            distance = this.maxDistance;
        }

        // Rings sit at whole multiples of the spacing, excluding the end point. With distance 5.0
        // and spacing 1, ceil(5)-1 gives 4 rings at 1 to 4 blocks. With 4.5 it also gives 4. A
        // distance at or below one spacing gives 0 and nothing is drawn.
        int count = (int) Math.ceil(distance / this.distanceBetween) - 1;
        if (count <= 0) return;

        // Scaled to the spacing, so each add below moves the center exactly one ring further
        // along.
        AbstractVector direction = targetLocation.toVector().subtract(startLocation.toVector()).normalize().multiply(this.distanceBetween);

        // The Y offset shifts every ring center, but the direction was taken before it, so the
        // whole chain is raised without tilting.
        AbstractLocation ringCenter = startLocation.clone().add(0, this.yOffset.get(data), 0);
        int step = 0;
        for (int i = 0; i < count; i++) {
            // The center advances before drawing, so no ring is placed at the start point itself.
            ringCenter.add(direction);

            AbstractVector up;
            // A helper axis is needed that is not parallel to the line. When the line is nearly
            // vertical (|y| at least 0.99), crossing with the Y axis would give an almost zero
            // vector, so the X axis is used instead.
            if (Math.abs(direction.clone().normalize().getY()) < 0.99) {
                up = new AbstractVector(0, 1, 0);
            } else {
                up = new AbstractVector(1, 0, 0);
            }

            // Two cross products build two unit vectors that are perpendicular to the line and to
            // each other. Together they span the ring's plane.
            AbstractVector side = direction.clone().crossProduct(up).normalize();
            up = direction.clone().crossProduct(side).normalize();

            for (int j = 0; j < this.ringPoints; j++) {
                // With 16 points the angle steps by pi/8. For j = 4 the angle is pi/2, so xOffset
                // is 0 and zOffset equals the radius, placing the point along the up vector.
                double angle = 2 * Math.PI * j / this.ringPoints;

                double xOffset = this.ringRadius * Math.cos(angle);
                double zOffset = this.ringRadius * Math.sin(angle);

                // xOffset and zOffset are coordinates within the ring plane, not world X and Z.
                AbstractVector offset = side
                        .clone().multiply(xOffset)
                        .add(up.clone().multiply(zOffset));

                AbstractLocation particleLocation = ringCenter.clone().add(offset);
                playParticleEffect(data, particleLocation, audience);
            }
        }
    }
}
