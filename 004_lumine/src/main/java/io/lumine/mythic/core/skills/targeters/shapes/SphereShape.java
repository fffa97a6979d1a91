/*
 * Selects entities within a radius of an origin. Distance is measured to the entity's location, or
 * through the entity overload of distanceSquared when bb or useboundingbox is set. The radius is
 * evaluated from the skill data on each query.
 */
package io.lumine.mythic.core.skills.targeters.shapes;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

public class SphereShape implements ITargeterShape {
    private final PlaceholderDouble radius;
    private final boolean useBoundingBox;

    public SphereShape(MythicLineConfig config) {
        this.radius = PlaceholderDouble.of(config.getString(new String[]{"radius", "r"}, "5"));
        this.useBoundingBox = config.getBoolean(new String[]{"bb", "useboundingbox"}, false);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin) {
        return getEntities(data, origin, null);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin, Predicate<AbstractEntity> extraFilter) {
        double r = radius.get(data);
        // Squared distances avoid a square root. An entity exactly at radius 5 has a squared
        // distance of 25, which is not greater than 25, so it is kept.
        double rSq = r * r;

        Collection<AbstractEntity> candidates = origin.getWorld().getEntitiesNearLocation(origin, r);
        Collection<AbstractEntity> result = new ArrayList<>();

        for (AbstractEntity e : candidates) {
            double distanceSquared = useBoundingBox
                    ? origin.distanceSquared(e)
                    : origin.distanceSquared(e.getLocation());

            if (distanceSquared > rSq) continue;
            // The extra predicate is tested last, after the cheaper distance check.
            if (extraFilter != null && !extraFilter.test(e)) continue;

            result.add(e);
        }

        return result;
    }
}
