/*
 * Selects entities inside a vertical cylinder around an origin. Radius, height and Y offset are
 * placeholder values evaluated against the skill data on each query. Candidates from the world's
 * near-location lookup are then filtered by horizontal distance, height band and an optional extra
 * predicate.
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

public class CylinderShape implements ITargeterShape {
    private final PlaceholderDouble radius;
    private final PlaceholderDouble height;
    private final PlaceholderDouble yOffset;

    public CylinderShape(MythicLineConfig config) {
        // The defaults are radius 5, height 5 and offset 0, each read as text so placeholders can
        // be used.
        this.radius = PlaceholderDouble.of(config.getString(new String[]{"radius", "r"}, "5"));
        this.height = PlaceholderDouble.of(config.getString(new String[]{"height", "h"}, "5"));
        this.yOffset = PlaceholderDouble.of(config.getString(new String[]{"yOffset", "offsetY", "yo"}, "0"));
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin) {
        return getEntities(data, origin, null);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin, Predicate<AbstractEntity> extraFilter) {
        double r = radius.get(data);
        double h = height.get(data);
        double yOff = yOffset.get(data);
        double rSq = r * r;

        // Only entities returned by this lookup are tested, so it bounds the result.
        Collection<AbstractEntity> candidates = origin.getWorld().getEntitiesNearLocation(origin, r);
        Collection<AbstractEntity> result = new ArrayList<>();
        // The band starts at the origin's Y plus the offset and extends upward by the height, with
        // both ends inclusive. For example, origin Y 64, offset -1 and height 5 give a band from
        // 63 to 68.
        double minY = origin.getY() + yOff;
        double maxY = minY + h;

        for (AbstractEntity e : candidates) {
            double x = e.getLocation().getX();
            double y = e.getLocation().getY();
            double z = e.getLocation().getZ();
            double dx = x - origin.getX();
            double dz = z - origin.getZ();

            // Horizontal distance is compared squared, which avoids a square root. With r 5, dx 3
            // and dz 4 give 25 and pass, while dx 4 and dz 4 give 32 and are dropped.
            if (dx * dx + dz * dz > rSq) continue;
            if (y < minY || y > maxY) continue;
            if (extraFilter != null && !extraFilter.test(e)) continue;

            result.add(e);
        }

        return result;
    }
}
