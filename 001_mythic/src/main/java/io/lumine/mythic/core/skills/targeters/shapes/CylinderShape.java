/*
 * Selects entities inside a vertical cylinder whose axis passes through the origin. The radius,
 * height and vertical offset are resolved from placeholders on each call. Candidates come from the
 * world's near-location query using the radius. They are then kept only if their horizontal
 * distance is at most the radius and their Y lies in the band from origin Y plus offset, upward by
 * the height. An optional predicate is checked last, and only on entities that pass the geometric
 * tests.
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
        this.radius = PlaceholderDouble.of(config.getString(new String[]{"radius", "r"}, "5"));
        this.height = PlaceholderDouble.of(config.getString(new String[]{"height", "h"}, "5"));
        this.yOffset = PlaceholderDouble.of(config.getString(new String[]{"yOffset", "offsetY", "yo"}, "0"));
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin) {
        // Same selection, with no extra filter.
        return this.getEntities(data, origin, null);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin, Predicate<AbstractEntity> extraFilter) {
        final double r = this.radius.get(data);
        final double h = this.height.get(data);
        final double yOff = this.yOffset.get(data);
        // Comparing squared distances avoids a square root for each entity.
        final double rSq = r * r;

        final Collection<AbstractEntity> candidates = origin.getWorld().getEntitiesNearLocation(origin, r);
        final Collection<AbstractEntity> result = new ArrayList<>();

        final double ox = origin.getX();
        final double oz = origin.getZ();
        // The band is inclusive at both ends; for example origin Y=64, yOffset=0 and height=5
        // accept Y from 64 to 69. A negative height makes maxY smaller than minY, so no entity
        // passes.
        final double minY = origin.getY() + yOff;
        final double maxY = minY + h;

        for (AbstractEntity e : candidates) {
            final AbstractLocation loc = e.getLocation();
            final double dx = loc.getX() - ox;
            final double dz = loc.getZ() - oz;
            // The boundary counts as inside; with r=5, an entity at dx=3, dz=4 gives 25, which is
            // not greater than 25, so it is kept.
            if (dx * dx + dz * dz > rSq) continue;
            final double y = loc.getY();
            if (y < minY || y > maxY) continue;
            if (extraFilter != null && !extraFilter.test(e)) continue;
            result.add(e);
        }

        return result;
    }
}
