/*
 * Picks up to a set number of random spawn-safe locations around the caster's current location.
 * Candidates inside a minimum radius, or within a spacing distance of earlier picks, are skipped.
 * Every count and distance is resolved from placeholders on each call. i tracks accepted locations
 * and j tracks attempts, capped at amount squared, so fewer than amount may come back.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(author = "Dorian", name = "randomLocationsNearCaster", aliases = {"RLNC", "randomLocations"}, description = "Targets random locations near the caster")
public class RandomLocationsTargeter
        extends ILocationSelector {
    private PlaceholderInt amount;
    private PlaceholderInt maxRadius;
    private PlaceholderInt minRadius;
    private PlaceholderInt spacing;
    private boolean onSurface;

    public RandomLocationsTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
        this.amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 5, new String[0]);
        this.maxRadius = mlc.getPlaceholderInteger(new String[]{"radius", "r", "maxradius", "maxr"}, 5, new String[0]);
        this.minRadius = mlc.getPlaceholderInteger(new String[]{"minradius", "minr"}, 0, new String[0]);
        this.spacing = mlc.getPlaceholderInteger(new String[]{"spacing", "s"}, 0, new String[0]);
        this.onSurface = mlc.getBoolean(new String[]{"onsurface", "onsurf", "os"}, false);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        HashSet<AbstractLocation> targets = new HashSet();

        int amount = Math.max(0, this.amount.get(data));
        // With amount 4 the loop makes at most 16 attempts; zero or a negative amount yields an
        // empty set.
        int amountSq = amount * amount;

        // Both the search centre and the minimum-radius test use this caster location, not the
        // skill origin.
        AbstractLocation loc = data.getCaster().getLocation();

        int rawMaxRadius = this.maxRadius.get(data);
        int rawMinRadius = this.minRadius.get(data);
        int maxRadius = Math.max(0, Math.max(rawMaxRadius, rawMinRadius));
        // Normalization keeps the radii in order and non-negative: a raw max of 6 with a raw min
        // of 2 stays 6 and 2, while a raw max of 1 with a raw min of 4 becomes 4 and 4.
        int minRadius = Math.max(0, Math.min(rawMinRadius, maxRadius));
        int spacing = Math.max(0, this.spacing.get(data));
        double minRadiusSq = (double) minRadius * minRadius;
        double spacingSq = (double) spacing * spacing;

        int i = 0;
        int j = 0;
        // attempts are capped at amount squared
        while (i < amount && j < amountSq) {
            ++j;
            // The call differs from the origin-based targeter only in its centre and in the third
            // argument, which is 1 here.
            AbstractLocation l = MythicBukkit.inst().getMobManager().findSafeSpawnLocation(loc, maxRadius, 1, 1, true, this.onSurface);
            if (minRadius > 0 && l.distanceSquared(loc) < minRadiusSq) continue;

            if (spacing > 0) {
                boolean bad = false;
                for (AbstractLocation l2 : targets) {
                    // Distances of spacing or more are acceptable, so only a strictly closer point
                    // marks the candidate bad; with spacing 4, a point exactly 4 away (16) is
                    // kept.
                    if (l.distanceSquared(l2) >= spacingSq) continue;
                    bad = true;
                    break;
                }
                if (bad) continue;
            }

            targets.add(this.mutate(data, l));
            // Only accepted candidates advance i; rejected ones still used up an attempt through
            // j.
            ++i;
        }

        return targets;
    }
}
