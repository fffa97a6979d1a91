/*
 * Picks the single player nearest to the caster within a configured radius. It scans every player
 * in the caster's world and keeps a running minimum of squared distance, so the result holds at
 * most one player.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.Collection;
import java.util.HashSet;

public class NearestPlayerTargeter extends IEntitySelector {
    private double radius;

    public NearestPlayerTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);

        // The radius is read from the radius or r key and defaults to 5.0; it is stored unsquared
        // and squared on each call.
        this.radius = mlc.getDouble(new String[]{"radius", "r"}, 5.0D);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        SkillCaster caster = data.getCaster();
        HashSet<AbstractEntity> targets = new HashSet();
        AbstractPlayer nearest = null;
        // Starting the minimum at the radius squared both bounds the search and avoids a square
        // root. With radius 5, a player at squared distance 30 is rejected and one at 16 becomes
        // the candidate.
        double distSqr = this.radius * this.radius;
        
        AbstractEntity casterEntity = caster.getEntity();

        // Iterate through players
        for (AbstractPlayer p : casterEntity.getWorld().getPlayers()) {

            // Skip self
            if (p.getUniqueId().equals(casterEntity.getUniqueId()))
                continue;

            // Filter out players in other worlds
            if (!p.getWorld().equals(casterEntity.getWorld()))
                continue;

            double d = distanceSquared(casterEntity.getLocation(), p);
            // The comparison is strict, so on a tie the player met first is kept.
            if (d < distSqr) {
                nearest = p;
                distSqr = d;
            }
        }

        if (nearest != null)
            targets.add(nearest);

        return targets;
    }
}
