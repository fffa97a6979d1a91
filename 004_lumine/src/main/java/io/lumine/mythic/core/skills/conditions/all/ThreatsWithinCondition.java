/*
 * Counts the casting mob's threat targets within a radius and passes when that count lies in a
 * configured range. Spectator and creative players are not counted. A caster that is not an active
 * mob, or that has no threat table, fails.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "CoreDev",
        name = "threatsWithin",
        description = "Checks if any players are within a radius of the target"
)
public class ThreatsWithinCondition extends SkillCondition implements ISkillMetaCondition {

    @MythicField(
            name = "distance",
            aliases = { "d" },
            description = "The radius to check in"
    )
    private double distance;

    /**
     * The range is parsed by RangedInt from the amount option, default "0", and its equals method
     * is the membership test.
     */
    @MythicField(
            name = "amount",
            aliases = { "a" },
            description = "The amount to check"
    )
    private RangedInt amount;

    public ThreatsWithinCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Squared once so each target can be compared with distanceSquared, so a radius of 6 is
        // stored as 36.
        distance = Math.pow(Double.valueOf(mlc.getString(new String[] { "distance", "d" }, conditionVar)), 2);

        String a = mlc.getString(new String[] { "amount", "a" }, "0", conditionVar);
        amount = new RangedInt(a);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        if (meta.getCaster() instanceof ActiveMob am) {
            if (am.hasThreatTable()) {
                // Counting covers every target, since only the final total is tested against the
                // range.
                int count = 0;
                for (AbstractEntity entity : am.getThreatTable().getAllThreatTargets()) {
                    if (entity.isPlayer() && (entity.asPlayer().isInSpectatorMode() || entity.asPlayer().isInCreativeMode())) {
                        continue;
                    }

                    if (entity.getLocation().distanceSquared(am.getLocation()) <= distance) {
                        count++;
                    }
                }

                // Example with the default amount "0": the check passes only when no counted
                // target stands within the radius.
                return amount.equals(count);
            }
        }

        // Reached when the caster is not an active mob or has no threat table.
        return false;
    }
}
