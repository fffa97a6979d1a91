/*
 * Tests whether an entity's location, or a given location, falls inside a bounds shape built from
 * the condition's config by BoundsSpec. When the spec has no dynamic parts, containment is checked
 * directly. Otherwise a PlaceholderContext built from the entity, location and skill metadata at
 * hand lets the spec resolve its values on each check. A spec that failed to build leaves bounds
 * null, and the checks then fail. evaluateTrigger routes trigger-based evaluation through the
 * metadata-aware entity check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaLocationComparisonCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.bounds.BoundsSpec;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;

@MythicCondition(
    author = "Wexford",
    name = "inBounds",
    aliases = {"withinBounds", "insideBounds"},
    version = "5.10.1",
    description = "Tests whether the target is inside a cuboid, sphere, or cylinder bounds shape"
)
public class InBoundsCondition extends SkillCondition implements IEntityCondition, ILocationCondition, ISkillMetaComparisonCondition, ISkillMetaLocationComparisonCondition {

    // These annotations document the keys that the BoundsSpec constructor reads from the same line
    // config; this class parses none of them itself.
    @MythicFields({
        @MythicField(name = "corner1", aliases = "c1", description = "First corner of the bounds box: location targeter, pin name, world,x,y,z, or x,y,z"),
        @MythicField(name = "corner2", aliases = "c2", description = "Second corner of the bounds box: location targeter, pin name, world,x,y,z, or x,y,z"),
        @MythicField(name = "shape", description = "Bounds shape: cuboid (default), sphere, or cylinder"),
        @MythicField(name = "location", aliases = {"loc", "l", "center", "centre", "origin"}, description = "Location for sphere/cylinder bounds: location targeter, pin name, world,x,y,z, or x,y,z"),
        @MythicField(name = "radius", aliases = "r", description = "Radius for sphere/cylinder bounds"),
        @MythicField(name = "height", aliases = "h", description = "Upward height for cylinder bounds"),
        @MythicField(name = "x1", description = "Overrides the resolved first cuboid corner's X coordinate"),
        @MythicField(name = "y1", description = "Overrides the resolved first cuboid corner's Y coordinate"),
        @MythicField(name = "z1", description = "Overrides the resolved first cuboid corner's Z coordinate"),
        @MythicField(name = "x2", description = "Overrides the resolved second cuboid corner's X coordinate"),
        @MythicField(name = "y2", description = "Overrides the resolved second cuboid corner's Y coordinate"),
        @MythicField(name = "z2", description = "Overrides the resolved second cuboid corner's Z coordinate")
    })
    private BoundsSpec bounds;

    public InBoundsCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Invalid configuration throws IllegalArgumentException, which is logged against this
        // condition; bounds stays null, so checks return false instead of the load failing.
        try {
            this.bounds = new BoundsSpec(mlc);
        } catch (IllegalArgumentException ex) {
            MythicLogger.errorConditionConfig(this, mlc, ex.getMessage());
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        if (this.bounds == null || target == null) return false;

        // Static specs skip building a context on every check.
        if (this.bounds.isStatic()) {
            return this.bounds.contains(target.getLocation());
        }

        return this.bounds.contains(target.getLocation(), PlaceholderContext.builder().entity(target).build());
    }

    // Metadata-aware variant: the context holds both the skill metadata and the target, so
    // placeholders can draw on either one.
    @Override
    public boolean check(SkillMetadata meta, AbstractEntity target) {
        if (this.bounds == null || target == null) return false;

        if (this.bounds.isStatic()) {
            return this.bounds.contains(target.getLocation());
        }

        return this.bounds.contains(target.getLocation(), PlaceholderContext.builder().meta(meta).entity(target).build());
    }

    @Override
    public boolean evaluateTrigger(SkillMetadata meta) {
        // Falls back to the superclass unless getDispatchTarget() returns this instance and the
        // metadata carries a trigger entity.
        if (getDispatchTarget() != this || meta.getTrigger() == null) return super.evaluateTrigger(meta);

        try {
            // The trigger entity is tested together with the metadata, and the result goes through
            // handleOutcome; anything thrown, including an Error, is logged and makes the
            // condition fail.
            return handleOutcome(meta, this.check(meta, meta.getTrigger()));
        } catch (Exception | Error ex) {
            MythicLogger.errorCondition(this, "An internal error occurred", ex);
            return false;
        }
    }

    @Override
    public boolean check(AbstractLocation location) {
        // With only a location available, no placeholder context is built; the location is passed
        // straight to the spec.
        return this.bounds != null && this.bounds.contains(location);
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractLocation location) {
        // A null spec or a null location fails; otherwise the context is built from the metadata
        // and this location.
        if (this.bounds == null || location == null) return false;

        if (this.bounds.isStatic()) {
            return this.bounds.contains(location);
        }

        return this.bounds.contains(location, PlaceholderContext.builder().meta(meta).location(location).build());
    }
}
