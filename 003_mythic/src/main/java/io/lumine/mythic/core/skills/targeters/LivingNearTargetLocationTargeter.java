/*
 * Collects living, valid entities other than the caster that lie near any of the inherited target
 * locations. For each location it asks the caster's world for nearby entities, then keeps only
 * those strictly within the radius by squared distance. A LinkedHashSet drops entities found near
 * more than one location while keeping the order in which they were first found.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Targets all living entities, except the caster, within a certain radius of the
 * inherited target location(s).
 *
 * Target locations in a different world than the caster cause an exception.
 */
@MythicTargeter(
        author = "DevAlpha",
        name = "livingNearTargetLocation",
        aliases = {
                "LivingEntitiesNearTargetLocation",
                "LNTL",
                "ENTL",
                "ENT"
        },
        description = "Targets entities near the inherited target location"
)
public class LivingNearTargetLocationTargeter extends IEntitySelector {

    double radius;

    public LivingNearTargetLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);

        // The radius defaults to 5 and is read once, when the skill line is parsed.
        this.radius = mlc.getDouble(new String[]{"radius", "r"}, 5D);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        Collection<AbstractEntity> targets = new LinkedHashSet<>();
        final AbstractWorld world = data.getCaster().getEntity().getWorld();

        // Squared once so that each check compares squared distances; radius 5 gives 25.
        final double range = radius * radius;
        for (AbstractLocation l : data.getLocationTargets()) {

            if (!world.equals(l.getWorld())) {
                throw new IllegalArgumentException("Cannot measure distance between two different worlds.");
            }

            Collection<AbstractEntity> pCache = world.getEntitiesNearLocation(l, radius, e -> {
                return e.isLiving() && e.isValid();
            });

            for (AbstractEntity p : pCache) {
                // The caster is compared by unique id, so it is skipped even if it shows up as a
                // different wrapper object.
                if (p.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) continue;
                // The comparison is strict less-than, so an entity exactly at the radius is
                // excluded.
                if (distanceSquared(l, p) < range) {
                    targets.add(p);
                }
            }

        }

        return targets;
    }
}
