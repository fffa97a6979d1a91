/*
 * Selects every living entity in the caster's world whose location falls inside a configured
 * bounds shape. The shape is parsed once from the skill line. At targeting time each entity is
 * tested directly, or, when the bounds depend on placeholders, against a context built from the
 * skill metadata and the caster.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.bounds.BoundsSpec;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;

@MythicTargeter(
        author = "DevBeta",
        name = "bound",
        aliases = {
                "bounds"
        },
        description = "Targets living entities inside a cuboid, sphere, or cylinder bounds shape"
)
public class BoundTargeter extends IEntitySelector {
    private final BoundsSpec bounds;

    public BoundTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
        this.bounds = new BoundsSpec(mlc);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        AbstractEntity caster = data.getCaster().getEntity();
        AbstractWorld world = caster.getWorld();
        // With no world there is nothing to scan, so an empty list is returned.
        if (world == null) {
            return new ArrayList<>();
        }

        ArrayList<AbstractEntity> targets = new ArrayList<>();
        // A placeholder context is only built for non-static bounds, because static shapes are
        // tested without one.
        PlaceholderContext context = this.bounds.isStatic() ? null : PlaceholderContext.builder()
                .meta(data)
                .entity(caster)
                .build();

        // Every living entity in the world is tested one by one, so the cost grows with the
        // world's entity count.
        for (AbstractEntity entity : world.getLivingEntities()) {
            boolean inside = this.bounds.isStatic() ? this.bounds.contains(entity.getLocation()) : this.bounds.contains(entity.getLocation(), context);
            if (inside) {
                targets.add(entity);
            }
        }
        return targets;
    }
}
