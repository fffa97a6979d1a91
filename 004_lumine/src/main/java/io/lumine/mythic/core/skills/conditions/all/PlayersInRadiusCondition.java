/*
 * Counts players near a location and tests that count against a configured integer range. The
 * radius is a placeholder resolved on each check. Candidate players come from the world's radius
 * query, and each one is then filtered by game mode and by squared distance.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "Rowan Vale",
        name = "playersInRadius",
        aliases = {"pir","playerInRadius"},
        description = "Checks for a given number of players within a radius of the target"
)
public class PlayersInRadiusCondition extends SkillCondition implements ILocationCondition {

    @MythicField(
            name = "amount",
            aliases = {"a"},
            description = "The number of players to check for"
    )
    private RangedInt amount;

    @MythicField(
            name = "radius",
            aliases = {"range","r"},
            description = "The radius to check in"
    )
    private PlaceholderDouble distance;

    @MythicField(
            name = "ignoreSpectator",
            aliases = {"is"},
            description = "Whether to ignore non-survival players"
    )
    private boolean ignoreSpectator;

    public PlayersInRadiusCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The amount falls back to the range string >0 and the radius to 32 when they are not
        // configured. The radius stays a PlaceholderDouble so it can differ on each evaluation.
        amount = new RangedInt(mlc.getString(new String[]{"amount", "a"}, ">0", conditionVar));
        distance = mlc.getPlaceholderDouble(new String[]{"radius", "r", "distance", "d"}, "32");
        ignoreSpectator = mlc.getBoolean(new String[]{"ignoreSpectator", "is"}, true);
    }

    @Override
    public boolean check(AbstractLocation location) {
        double range = distance.get();
        // With a radius of 32 the squared bound is 1024, so a player at 30 blocks (900) is counted
        // while one at 33 blocks (1089) is not.
        double radiusSq = range * range;
        int count = 0;
        for (AbstractPlayer player : location.getWorld().getPlayersInRadius(location, radiusSq)) {
            // Creative and spectator players are skipped here and never counted.
            if (player.isInCreativeMode() || player.isInSpectatorMode())
                continue;

            if (player.getLocation().distanceSquared(location) <= radiusSq)
                count++;
        }
        return amount.equals(count);
    }
}
