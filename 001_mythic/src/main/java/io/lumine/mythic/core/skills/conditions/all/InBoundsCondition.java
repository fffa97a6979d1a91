/*
 * Tests whether an entity or a location lies inside a box built from two corner options. The
 * constructor delegates parsing to BoundsSpec, and if parsing fails the error is logged and bounds
 * stays null, which makes both checks fail. The entity check uses placeholder context when the
 * bounds are not static. The location check always uses the context-free test.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.bounds.BoundsSpec;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;

@MythicCondition(author = "Contributor", name = "inBounds", aliases = {"withinBounds", "insideBounds"}, version = "5.10.1",
        description = "Tests whether the target is inside an axis-aligned bounds box")
public class InBoundsCondition extends SkillCondition implements IEntityCondition, ILocationCondition {

    @MythicFields({
            @MythicField(name = "corner1", aliases = "c1", description = "First corner of the bounds box: pin name, world,x,y,z, or x,y,z"),
            @MythicField(name = "corner2", aliases = "c2", description = "Second corner of the bounds box: pin name, world,x,y,z, or x,y,z")
    })
    private BoundsSpec bounds;

    // Invalid corner options surface as IllegalArgumentException. The message is logged against
    // this condition's config line, and no exception is propagated from the constructor.
    public InBoundsCondition(String line, MythicLineConfig mlc) {
        super(line);
        try {
            this.bounds = new BoundsSpec(mlc);
        } catch (IllegalArgumentException ex) {
            MythicLogger.errorConditionConfig(this, mlc, ex.getMessage());
        }
    }

    @Override
    public boolean check(AbstractEntity target) {
        if (this.bounds != null && target != null) {
            // Static bounds need no placeholder resolution, so they skip building a context.
            // Otherwise the corners are resolved with the target entity as context.
            if (this.bounds.isStatic()) {
                return this.bounds.contains(target.getLocation());
            }
            return this.bounds.contains(target.getLocation(), PlaceholderContext.builder().entity(target).build());
        }
        return false;
    }

    @Override
    public boolean check(AbstractLocation location) {
        // No entity is available here, so the context-free containment test is used even for
        // non-static bounds.
        return this.bounds != null && this.bounds.contains(location);
    }
}
