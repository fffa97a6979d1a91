/*
 * Passes when at least one threat target of the casting mob is within a configured radius, the
 * inverse of threatNotWithin. Spectator and creative players are left out. Casters that are not
 * active mobs, or that have no threat table, fail.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "CoreDev",
        name = "threatWithin",
        description = "Checks if any players are within a radius of the target"
)
public class ThreatWithinCondition extends SkillCondition implements ISkillMetaCondition {

    /**
     * Held squared. With the default of 0, only a target at the mob's exact position counts.
     */
    @MythicField(
            name = "distance",
            aliases = { "d" },
            description = "The radius to check in"
    )
    private double distance;

    public ThreatWithinCondition(String line, MythicLineConfig mlc) {
        super(line);

        distance = Math.pow(Double.valueOf(mlc.getString(new String[] { "distance", "d" }, "0", conditionVar)), 2);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        if (meta.getCaster() instanceof ActiveMob am) {
            if (am.hasThreatTable()) {
                for (AbstractEntity entity : am.getThreatTable().getAllThreatTargets()) {
                    if (entity.isPlayer() && (entity.asPlayer().isInSpectatorMode() || entity.asPlayer().isInCreativeMode())) {
                        continue;
                    }

                    // The bound is inclusive: radius 5 becomes 25, and a target 5 blocks away has
                    // squared distance 25, which counts as within. The first such target ends the
                    // search.
                    if (entity.getLocation().distanceSquared(am.getLocation()) <= distance) {
                        return true;
                    }
                }
            }
        }

        // Reached when the caster lacks a threat table or no counted target is in range.
        return false;
    }
}
