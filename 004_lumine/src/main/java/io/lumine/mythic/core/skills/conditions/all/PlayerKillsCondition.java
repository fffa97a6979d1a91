/*
 * Passes when the active mob behind an entity has a player-kill count inside a configured range.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "Rowan Vale",
        name = "playerKills",
        aliases = {},
        description = "Matches how many players the target mob has killed"
)
public class PlayerKillsCondition extends SkillCondition implements IEntityCondition {

    @MythicField(
            name = "kills",
            aliases = {"k"},
            description = "The number range to match"
    )
    private RangedDouble kills;

    public PlayerKillsCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The count is read from kills or k, with 0 and the inline condition value passed as
        // fallbacks, and is then parsed once into a RangedDouble.
        String killsString = mlc.getString(new String[]{"kills", "k"}, "0", conditionVar);
        kills = new RangedDouble(killsString);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);
        // Entities without an active mob record have no kill count, so they always fail.
        if (am != null) {
            // The mob's kill count goes through RangedDouble.equals, the same range test the other
            // range-based conditions use.
            return kills.equals(am.getPlayerKills());
        }
        return false;
    }
}
