/*
 * Selects entities within a square around an origin on the X and Z axes. Y is never compared, so
 * height is limited only by what the world's near-location lookup returns. The radius is a
 * placeholder evaluated on each query.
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

public class SquareShape implements ITargeterShape {
    private final PlaceholderDouble radius;

    public SquareShape(MythicLineConfig config) {
        this.radius = PlaceholderDouble.of(config.getString(new String[]{"radius", "r"}, "5"));
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin) {
        return getEntities(data, origin, null);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin, Predicate<AbstractEntity> extraFilter) {
        double r = radius.get(data);
        Collection<AbstractEntity> candidates = origin.getWorld().getEntitiesNearLocation(origin, r);
        Collection<AbstractEntity> result = new ArrayList<>();

        for (AbstractEntity e : candidates) {
            double dx = Math.abs(e.getLocation().getX() - origin.getX());
            double dz = Math.abs(e.getLocation().getZ() - origin.getZ());

            // Each axis is checked separately, so corners count. With r 5, dx 5 and dz 5 pass even
            // though the horizontal distance is about 7.07, while dx 5.1 is dropped.
            if (dx > r || dz > r) continue;
            if (extraFilter != null && !extraFilter.test(e)) continue;

            result.add(e);
        }

        return result;
    }
}
