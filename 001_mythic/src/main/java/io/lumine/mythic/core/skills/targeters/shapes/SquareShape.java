/*
 * Selects entities inside an axis-aligned square on the XZ plane, centred on the origin, with
 * half-width equal to the radius. Candidates come from the world's near-location query using that
 * radius. Each candidate is then checked on the X and Z axes separately. Y is never compared, so
 * height does not restrict the selection. An optional predicate runs last, only on entities that
 * pass the square test.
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
        // Same selection, with no extra filter.
        return this.getEntities(data, origin, null);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin, Predicate<AbstractEntity> extraFilter) {
        final double r = this.radius.get(data);
        final Collection<AbstractEntity> candidates = origin.getWorld().getEntitiesNearLocation(origin, r);
        final Collection<AbstractEntity> result = new ArrayList<>();

        final double ox = origin.getX();
        final double oz = origin.getZ();

        for (AbstractEntity e : candidates) {
            final AbstractLocation loc = e.getLocation();
            // Absolute offsets allow one comparison per axis, whichever side of the origin the
            // entity is on.
            final double dx = Math.abs(loc.getX() - ox);
            final double dz = Math.abs(loc.getZ() - oz);
            // Edges are inclusive; with r=5, an entity at dx=5, dz=5 passes the square test even
            // though its straight-line distance is about 7.07.
            if (dx > r || dz > r) continue;
            if (extraFilter != null && !extraFilter.test(e)) continue;
            result.add(e);
        }

        return result;
    }
}
