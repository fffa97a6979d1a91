/*
 * Passes when no counted threat target of the casting mob stands within a configured radius of it.
 * Players in spectator or creative mode are skipped. A caster that is not an active mob, or has no
 * threat table, passes by default.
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
        name = "threatNotWithin",
        description = "Checks if any players are within a radius of the target"
)
public class ThreatNotWithinCondition extends SkillCondition implements ISkillMetaCondition {

    /**
     * Stored already squared so it can be compared with distanceSquared directly, so a radius of 3
     * is held as 9.
     */
    @MythicField(
            name = "distance",
            aliases = { "d" },
            description = "The radius to check in"
    )
    private double distance;

    public ThreatNotWithinCondition(String line, MythicLineConfig mlc) {
        super(line);

        distance = Math.pow(Double.valueOf(mlc.getString(new String[] { "distance", "d" }, "0", conditionVar)), 2);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        if (meta.getCaster() instanceof ActiveMob am) {
            if (am.hasThreatTable()) {
                for (AbstractEntity entity : am.getThreatTable().getAllThreatTargets()) {
                    // Spectator and creative players are ignored, so such a player standing beside
                    // the mob does not fail the check.
                    if (entity.isPlayer() && (entity.asPlayer().isInSpectatorMode() || entity.asPlayer().isInCreativeMode())) {
                        continue;
                    }

                    // The bound is inclusive, so a target exactly at the radius fails the check.
                    if (entity.getLocation().distanceSquared(am.getLocation()) <= distance) {
                        return false;
                    }
                }
            }
        }

        // Also the result when the threat table holds no counted target in range.
        return true;
    }
}
