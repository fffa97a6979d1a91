/*
 * Finds the entities inside a sphere around an origin. The radius is a placeholder (keys radius or
 * r, default 5) that is resolved again on each call. Candidates come either from the world's
 * near-location query when bounding-box mode is on, or from the world handler limited to a
 * vertical band. Each candidate is then kept only if it passes a squared-distance check and the
 * optional extra filter. The two-argument overload calls the three-argument one with a null
 * filter.
 */
package io.lumine.mythic.core.skills.targeters.shapes;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;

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
        return this.getEntities(data, origin, null);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin, Predicate<AbstractEntity> extraFilter) {
        double r = this.radius.get(data);
        // Squared values avoid a square root per entity; with r=5, rSq=25, so an entity offset by
        // (3,4,0) gives 25 and is kept, because only values above rSq are skipped.
        double rSq = r * r;

        // The non-bounding-box query passes a Y window from origin Y minus r minus 1 to origin Y
        // plus r plus 1, so the sphere fits inside it.
        Collection<AbstractEntity> candidates = this.useBoundingBox
                ? origin.getWorld().getEntitiesNearLocation(origin, r)
                : MythicBukkit.inst().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(origin, r, origin.getY() - r - 1D, origin.getY() + r + 1D, null);

        Collection<AbstractEntity> result = new ArrayList<>();
        for (AbstractEntity e : candidates) {
            // Bounding-box mode measures with the entity overload of distanceSquared, while the
            // other mode measures to the entity's location.
            double distanceSquared = this.useBoundingBox
                    ? origin.distanceSquared(e)
                    : origin.distanceSquared(e.getLocation());
            if (distanceSquared > rSq) continue;
            if (extraFilter != null && !extraFilter.test(e)) continue;
            result.add(e);
        }

        return result;
    }
}
