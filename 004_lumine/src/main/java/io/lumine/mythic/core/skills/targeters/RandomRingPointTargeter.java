/*
 * Picks random points from a ring of evenly spaced candidate points around the caster's location.
 * When any rotation is configured, each candidate is built as a vector in the horizontal plane,
 * rotated, and added to the center moved by the offsets. Otherwise each candidate is placed
 * directly at the center's height and passed through mutate. The candidates are then shuffled and
 * the first amount are taken, so no candidate is chosen twice and at most points locations come
 * back.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.VectorUtils;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@MythicTargeter(
        author = "Corvel",
        name = "randomRingPoint",
        aliases = {},
        description = "Targets random points in a ring around the caster")
public class RandomRingPointTargeter extends ILocationSelector {

    private PlaceholderDouble radius;
    private PlaceholderInt pPoints;
    private PlaceholderInt amount;
    protected boolean rotate;
    protected PlaceholderDouble xRotation;
    protected PlaceholderDouble yRotation;
    protected PlaceholderDouble zRotation;
    protected PlaceholderDouble xOffset;
    protected PlaceholderDouble yOffset;
    protected PlaceholderDouble zOffset;

    public RandomRingPointTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);

        this.amount = PlaceholderInt.of(mlc.getString(new String[] { "amount", "a" }, "1"));
        this.radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius", "r" }, "5"));
        this.pPoints = PlaceholderInt.of(mlc.getString(new String[] { "points", "p" }, "10"));
        this.xRotation = mlc.getPlaceholderDouble(new String[] { "rotationx", "rotx", "rx" }, 0.0);
        this.yRotation = mlc.getPlaceholderDouble(new String[] { "rotationy", "roty", "ry" }, 0.0);
        this.zRotation = mlc.getPlaceholderDouble(new String[] { "rotationz", "rotz", "rz" }, 0.0);
        this.xOffset = mlc.getPlaceholderDouble(new String[] { "offsetx", "offx", "ox" }, 0.0);
        this.yOffset = mlc.getPlaceholderDouble(new String[] { "offsety", "offy", "oy" }, 0.0);
        this.zOffset = mlc.getPlaceholderDouble(new String[] { "offsetz", "offz", "oz" }, 0.0);
        // This choice is fixed at construction. Only when every axis rotation is statically 0 does
        // the unrotated branch run, and that branch ignores the offsets.
        this.rotate = !this.xRotation.isStaticallyEqualTo(0.0) || !this.yRotation.isStaticallyEqualTo(0.0) || !this.zRotation.isStaticallyEqualTo(0.0);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        SkillCaster caster = data.getCaster();
        Collection<AbstractLocation> targets = Lists.newArrayList();
        AbstractLocation center = caster.getEntity().getLocation();
        addRingPoints(data, center, targets);

        return targets;
    }

    // Appends to the targets collection it is given and returns that same collection.
    protected Collection<AbstractLocation> addRingPoints(SkillMetadata data, AbstractLocation center, Collection<AbstractLocation> targets) {
        int amount = this.amount.get(data);
        int points = pPoints.get(data);
        double radius = this.radius.get(data);

        // A points value below 1 returns before it is used as a divisor for the angle step,
        // leaving targets unchanged.
        if (points < 1) {
            return targets;
        }
        ArrayList<AbstractLocation> possible = Lists.newArrayList();
        if (rotate) {
            double xRotation = this.xRotation.get(data);
            double yRotation = this.yRotation.get(data);
            double zRotation = this.zRotation.get(data);

            double xOffset = this.xOffset.get(data);
            double yOffset = this.yOffset.get(data);
            double zOffset = this.zOffset.get(data);
            AbstractLocation c = center.clone().add(xOffset, yOffset, zOffset);
            double bx = c.getX(), y = c.getY(), bz = c.getZ();
            AbstractWorld w = c.getWorld();

            // Example: points 4 and radius 5 give angles 0, π/2, π and 3π/2, and vectors of about
            // (5, 0, 0), (0, 0, 5), (-5, 0, 0) and (0, 0, -5) before rotation.
            double inc = (2 * Math.PI) / points;
            for (int i = 0; i < points; i++) {
                double angle = i * inc;
                AbstractVector v = new AbstractVector(0, 0, 0);

                // offset center by radius
                v.setX(Math.cos(angle) * radius);
                // The ring starts flat in X and Z with Y at 0, so any tilt comes only from the
                // rotation step.
                v.setZ(Math.sin(angle) * radius);

                // rotate ring
                v = VectorUtils.rotateVector(v, xRotation, yRotation, zRotation);

                // add to center
                possible.add(c.clone().add(v));
            }
        } else {
            double bx = center.getX(), y = center.getY(), bz = center.getZ();
            AbstractWorld w = center.getWorld();

            // The angle is worked out from the point's index, so rounding in the step never adds
            // an extra point just below 360 degrees.
            float inc = 360f / points;
            // Example: points 10 gives a step of 36 degrees, so n runs from 0 to 9 and covers 0 to
            // 324 degrees. Each angle is converted to radians before cos and sin are applied.
            for (int n = 0; n < points; ++n) {
                double i = n * (double) inc;
                double angle = i * Math.PI / 180;
                double x = bx + radius * Math.cos(angle);
                double z = bz + radius * Math.sin(angle);
                AbstractLocation point = MythicBukkit.inst().getBootstrap().newLocation(w, x, y, z);
                // Only this branch applies mutate, and it does so to every candidate before the
                // shuffle.
                point = this.mutate(data, point);
                possible.add(point);
            }
        }

        // Shuffling and then taking a prefix picks distinct candidates. For example, amount 3 with
        // 10 points yields 3 different points, an amount above points yields all of them, and an
        // amount of 0 or less yields none.
        Collections.shuffle(possible);
        for (int i = 0; i < amount && i < possible.size(); i++) {
            targets.add(possible.get(i));
        }

        return targets;
    }
}
