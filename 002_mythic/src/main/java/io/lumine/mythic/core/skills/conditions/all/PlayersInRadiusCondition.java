/*
 * Counts players near a location and tests that count against an amount range. Creative players
 * are never counted, and spectators are skipped by default. The radius may be a placeholder that
 * is resolved on each check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "Corvin",
        name = "playersInRadius",
        aliases = {"pir", "playerInRadius"},
        description = "Checks for a given number of players within a radius of the target"
)
public class PlayersInRadiusCondition extends SkillCondition implements ILocationCondition {

    @MythicField(
            name = "amount",
            aliases = "a",
            description = "The number of players to check for"
    )
    private RangedInt amount;

    @MythicField(
            name = "radius",
            aliases = {"range", "r"},
            description = "The radius to check in"
    )
    private PlaceholderDouble distance;

    @MythicField(
            name = "ignoreSpectator",
            aliases = "is",
            description = "Whether to ignore non-survival players"
    )
    private boolean ignoreSpectator;

    public PlayersInRadiusCondition(String line, MythicLineConfig mlc) {
        super(line);
        // conditionVar supplies the fallback amount, except that "0" is replaced by the default
        // ">0".
        String amountFallback = "0".equals(conditionVar) ? ">0" : conditionVar;
        amount = new RangedInt(mlc.getString(new String[] { "amount", "a" }, ">0", amountFallback));
        distance = mlc.getPlaceholderDouble(new String[] { "radius", "r", "distance", "d" }, "32");
        // Defaults to true, so spectators are left out unless this is set to false.
        ignoreSpectator = mlc.getBoolean(new String[] { "ignoreSpectator", "is" }, true);
    }

    @Override
    public boolean check(AbstractLocation location) {
        // The radius placeholder is resolved without any skill or entity context on every call.
        var distMod = distance.get();
        // Comparing squared distances avoids a square root per player. Example: radius 10 gives
        // 100, so a player 9 blocks away (81) is counted and one 11 blocks away (121) is not.
        var distModSq = distMod * distMod;
        // The final count of players that pass the filter is tested against the amount range, so
        // with the default ">0" at least one qualifying player must be nearby.
        return amount.equals(this.getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(location, distMod, e -> e.isPlayer() && !e.asPlayer().isInCreativeMode() && (!ignoreSpectator || !e.asPlayer().isInSpectatorMode()) && e.getLocation().distanceSquared(location) <= distModSq).size());
    }
}
